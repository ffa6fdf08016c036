package app.settings.backup;

import android.app.Dialog;
import android.view.View;

import actions.ClickAction;
import androidx.appcompat.app.f_2;

/**
 * Runs the action and then always dismisses the dialog.
 */
public final class DismissingClickListener implements View.OnClickListener {
    public final Runnable action;
    public final Dialog dialog;

    public DismissingClickListener(ClickAction action, f_2 dialog) {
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
