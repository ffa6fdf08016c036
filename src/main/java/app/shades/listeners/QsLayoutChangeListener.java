/*
 * Keeps the panel's height values in step with the container's layout. When the view's height
 * changes, it reads the container's desired height as the new maximum. It then sets the stack
 * scroller's maximum top padding to that maximum plus qsNotificationTopPadding.
 */
package app.shades.listeners;

import android.view.View;

import com.welvelia.shades.panel.NotificationPanel;

public final class QsLayoutChangeListener implements View.OnLayoutChangeListener {

    public final NotificationPanel panel;

    public QsLayoutChangeListener(NotificationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        NotificationPanel panel = this.panel;
        boolean heightChanged =
                bottom - top != oldBottom - oldTop;
        // Position-only moves leave every value untouched.
        if (heightChanged) {
            panel.qsMaxExpansionHeight = panel.qsContainer.getDesiredHeight();
            // Only a fully expanded panel is snapped to the new maximum and asked to relayout; a
            // partial expansion keeps its current height.
            if (panel.qsExpanded && panel.qsFullyExpanded) {
                panel.qsExpansionHeight = panel.qsMaxExpansionHeight;
                panel.requestScrollerTopPaddingUpdate(false);
                panel.requestPanelHeightUpdate();
            }
            panel.notificationStackScroller.setMaxTopPadding(panel.qsMaxExpansionHeight + panel.qsNotificationTopPadding);
        }
    }
}
