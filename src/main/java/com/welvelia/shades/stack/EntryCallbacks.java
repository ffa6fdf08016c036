package com.welvelia.shades.stack;

/**
 * What the rows report back to the window.
 */
public final class EntryCallbacks {
    public interface Removal {
        void onUpdate();

        void onHeadsUpChanged(NotificationEntry entry, boolean signalNextAlert);

        void onEntryShown(NotificationEntry entry);
    }

    public interface Dismiss {
        void onDismissed(NotificationEntry entry);
    }
}
