/*
 * Styles and wires a drawer menu row once inflated: child 0 is a pro badge styled by
 * ProFeatureUtils.isPro(), and children 1 to 5 get click listeners. The static helpers cast the
 * view's context to MainActivity to close the main panel or show pro dialogs.
 */
package com.welvelia.shades.widgets.onedrawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import listeners.OneMenuIndexListener;
import listeners.OneMenuActionListener;
import listeners.OneMenuSlotListener;
import listeners.OneMenuSlotListenerAlt;

import com.welvelia.ons.R;
import com.welvelia.shades.activities.MainActivity;

import utils.ProFeatureUtils;

import handlers.OneMenuTapListener;
import handlers.IndexedClickListener;

public class OneMenuView extends LinearLayout {
    public static final int DEFAULT_POSITION = 0;

    public OneMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 must be a ViewGroup holding a TextView then an ImageView, or the casts below
        // throw ClassCastException.
        ViewGroup proLayout = (ViewGroup) getChildAt(0);
        if (!ProFeatureUtils.isPro()) {
            // Only non-pro users get a tap handler on the badge; once unlocked it is display-only.
            proLayout.setOnClickListener(new OneMenuTapListener(this));
            proLayout.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        } else {
            // Already unlocked: show the pro badge in gold on black
            proLayout.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
            ((TextView) proLayout.getChildAt(0)).setTextColor(0xffdaa520);
            ((TextView) proLayout.getChildAt(0)).setText(R.string.pro_text);
            ((ImageView)proLayout.getChildAt(1)).setColorFilter(0xffdaa520);
        }

        // The layout needs at least six children; getChildAt returns null past the end, which
        // fails here.
        getChildAt(1).setOnClickListener(new OneMenuIndexListener(this, 2));
        getChildAt(2).setOnClickListener(new IndexedClickListener(0));
        getChildAt(3).setOnClickListener(new OneMenuActionListener(this, 1));
        getChildAt(4).setOnClickListener(new OneMenuSlotListener(this, 3));
        getChildAt(5).setOnClickListener(new OneMenuSlotListenerAlt(this, 3));
    }

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException.
     */
    public static void closeMainPanel(OneMenuView view) {
        ((MainActivity) view.mContext).closeMainPanel();
    }

    public static void showProDialog(OneMenuView view) {
        ProFeatureUtils.showProDialog((MainActivity) view.mContext);
    }

    public static void showProHelp(OneMenuView view) {
        ProFeatureUtils.showProHelp((MainActivity) view.mContext);
    }
}
