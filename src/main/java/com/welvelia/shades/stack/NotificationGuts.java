package com.welvelia.shades.stack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The controls that cover a row after a long press.
 */
public class NotificationGuts extends FrameLayout {
    public interface OnGutsClosedListener {
        void onGutsClosed(NotificationGuts guts);
    }

    public interface OnHeightChangedListener {
        void onHeightChanged(NotificationGuts guts);
    }

    public OnGutsClosedListener closedListener;
    public OnHeightChangedListener heightChangedListener;
    public boolean exposed;
    public View gutsContent;

    public NotificationGuts(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> { });
    }

    public void setGutsContent(View content) {
        if (gutsContent == content) return;
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        removeAllViews();
        gutsContent = content;
        addView(content);
        if (heightChangedListener != null) heightChangedListener.onHeightChanged(this);
    }

    public void setClosedListener(OnGutsClosedListener listener) {
        closedListener = listener;
    }

    public void setHeightChangedListener(OnHeightChangedListener listener) {
        heightChangedListener = listener;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public boolean isExposed() {
        return exposed;
    }

    /**
     * The row is about to leave the stack, so it needs no new height.
     */
    public boolean willBeRemoved() {
        ViewGroup row = (ViewGroup) getParent();
        return row instanceof ExpandableNotificationRow && ((ExpandableNotificationRow) row).isRemoved();
    }

    public void closeControls(boolean forceCollapse, boolean delayed, int x, int y, boolean animate) {
        if (!exposed && getVisibility() != VISIBLE) return;
        setExposed(false);
        setVisibility(GONE);
        if (closedListener != null) closedListener.onGutsClosed(this);
    }
}
