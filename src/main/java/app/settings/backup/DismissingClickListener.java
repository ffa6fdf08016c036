package app.settings.backup;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Runs the action and then always dismisses the dialog.
 */
public final class DismissingClickListener implements View.OnClickListener {
    public final Runnable action;
    public final Dialog dialog;

    public DismissingClickListener(Runnable action, AlertDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The action runs before dismissing, so it still sees the dialog showing.
        action.run();
        dialog.dismiss();
    }
}
