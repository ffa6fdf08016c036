/*
 * Deferred cleanup that drops a cached content view of a row once that view type is no longer in
 * the binder's inflation flags. The constructor fixes the type to 4, which targets the private
 * layout's heads-up child. The 16 branch treats the public layout's contracted child the same way.
 */
package com.welvelia.shades.stack;

import android.util.SparseArray;
import android.view.View;

import com.welvelia.shades.config.ContentViewHolder;

import inflation.RowContentBinder;

public final class ClearChildRunnable implements Runnable {
    public final ExpandableNotificationRow row;
    public final int type;

    public ClearChildRunnable(ExpandableNotificationRow row) {
        this.row = row;
        this.type = 4;
    }

    @Override
    public final void run() {
        NotificationContentView layout;
        RowContentBinder notificationViewWrapper = this.row.contentBinder;
        int flags = notificationViewWrapper.inflationFlags;
        int type = this.type;
        // Only clear when the binder's flags no longer include this type. If the bit was set again
        // after the runnable was posted, nothing is removed.
        if ((flags & type) == 0) {
            SparseArray<ContentViewHolder> sparseArray = notificationViewWrapper.cachedViews;
            if (type != 4) {
                if (type == 16) {
                    NotificationContentView publicLayout = notificationViewWrapper.row.getPublicLayout();
                    View view = publicLayout.getViewForType(0);
                    // Keep the child while it is still being shown
                    if (!(view == null || !publicLayout.isShown() || (view.getVisibility() != 0 && publicLayout.getViewForType(publicLayout.visibleType) != view))) {
                        return;
                    }
                    notificationViewWrapper.row.getPublicLayout().setContractedChild(null);
                    sparseArray.remove(16);
                    return;
                }
                return;
            }
            layout = notificationViewWrapper.row.getPrivateLayout();
            View view = layout.getViewForType(2);
            // Bail out when the view exists, the layout is shown, and the view is either visible
            // (0) or is the layout's current visible type. In every other case it is detached and
            // forgotten.
            if (!(view == null || !layout.isShown() || (view.getVisibility() != 0 && layout.getViewForType(layout.visibleType) != view))) {
                return;
            }
            // Clearing the child and removing key 4 from cachedViews together keeps the cache from
            // pointing at a detached view.
            notificationViewWrapper.row.getPrivateLayout().setHeadsUpChild(null);
            sparseArray.remove(4);
        }
    }
}
