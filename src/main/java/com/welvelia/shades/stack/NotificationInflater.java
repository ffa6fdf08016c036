package com.welvelia.shades.stack;

/**
 * Row content inflation.
 */
public final class NotificationInflater {
    public interface InflationCallback {
        /**
         * The row's content is bound; flags carries the requested content (4: heads-up).
         */
        void removeEntry(NotificationEntry entry, int flags);

        void onRowInflationFailed(NotificationRecord sbn, Exception e);
    }
}
