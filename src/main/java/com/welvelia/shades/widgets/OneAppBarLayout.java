package com.welvelia.shades.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import app.startup.LayoutClickListener;

/**
 * App bar of the home screen; its toolbar's navigation button opens the drawer.
 */
public class OneAppBarLayout extends AppBarLayout {
    public static int sState;

    public OneAppBarLayout(Context context) {
        super(context);
    }

    public OneAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Toolbar) {
                ((Toolbar) child).setNavigationOnClickListener(new LayoutClickListener(this, 1));
            }
        }
    }
}
