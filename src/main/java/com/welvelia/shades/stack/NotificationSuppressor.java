package com.welvelia.shades.stack;

/**
 * A snooze request: the notification comes back after reason minutes; a group child is snoozed
 * with its summary.
 */
public final class NotificationSuppressor {
    public static final class Result {
        public final NotificationRecord summary;
        public final int reason;

        public Result(NotificationRecord summary, int reason) {
            this.summary = summary;
            this.reason = reason;
        }
    }
}
