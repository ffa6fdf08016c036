package com.welvelia.shades.stack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelia.ons.R;

/**
 * The end of the stack: the "clear all" button, or the empty-shade text when nothing is listed.
 */
public class NotificationShelf extends LinearLayout {
    public View clearAll;
    public View emptyText;
    public int statusBarHeight;

    public NotificationShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        clearAll = findViewById(R.id.clear_all);
        emptyText = findViewById(R.id.no_notifications);
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setFooterVisible(boolean visible) {
        clearAll.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEmptyVisible(boolean empty) {
        emptyText.setVisibility(empty ? VISIBLE : GONE);
    }
}
