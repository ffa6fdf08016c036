/*
 * Reacts to the screen-off, screen-on and user-present broadcasts for the panel window.
 * Fingerprint listening is cancelled on screen off and restarted on user present. Once the window
 * is initialized, every broadcast then rereads the keyguard state: it shows or hides the edge
 * triggers, switches the status bar view's lockscreen public mode and, when configured, blocks
 * touches on the panel window while locked.
 */
package app.shades.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ui.trigger.EdgeTriggerManager;

/**
 * Monitors lock state changes (USER_PRESENT, SCREEN_OFF, SCREEN_ON).
 * Controls trigger visibility and touch suppression on the lockscreen.
 */
public final class LockStateReceiver extends BroadcastReceiver {

    public final PanelWindowManager panelWindow;

    public LockStateReceiver(PanelWindowManager panelWindow) {
        this.panelWindow = panelWindow;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored before any state is read.
        if (action == null) return;

        PanelWindowManager pw = this.panelWindow;
        if (pw.fingerprintUnlock != null) {
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                pw.fingerprintUnlock.cancelAuthentication();
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                pw.fingerprintUnlock.startListening();
            }
        }

        // The lock state comes from the keyguard, not from the action. A SCREEN_ON that arrives
        // while still locked is therefore handled as locked.
        boolean isLocked = pw.isLocked();

        if (pw.initialized) {
            EdgeTriggerManager triggers = pw.triggers;
            if (triggers.hidden) {
                boolean unlocked = !isLocked;
                // Triggers are toggled only when the hide flag is set, the list is non-empty and
                // edit mode is off. This matches the rule used for home-screen changes.
                if (!triggers.triggers.isEmpty() && !triggers.edit && triggers.hidden) {
                    if (unlocked) {
                        triggers.showTriggers();
                    } else {
                        triggers.hideTriggers();
                    }
                }
            }

            pw.statusBarView.setLockscreenPublicMode(isLocked);

            if (pw.removeOnLockscreen) {
                // With remove-on-lockscreen enabled, the window stops taking touches while locked
                // and takes them again after unlock.
                pw.setTouchBlocked(isLocked);
            }
        }
    }
}
