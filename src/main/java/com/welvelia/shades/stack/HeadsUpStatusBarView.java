package com.welvelia.shades.stack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.ons.R;

/**
 * The badge in the status-bar strip while a heads-up shows: its icon and title.
 */
public class HeadsUpStatusBarView extends LinearLayout {
    public ImageView icon;
    public TextView text;

    public HeadsUpStatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = findViewById(R.id.heads_up_icon);
        text = findViewById(R.id.heads_up_text);
    }
}
