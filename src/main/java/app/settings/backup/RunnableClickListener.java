package app.settings.backup;

import android.content.DialogInterface;

import actions.ClickAction;

/** A no-frills OnClickListener that just fires a Runnable, ignoring the dialog and which */
public final class RunnableClickListener implements DialogInterface.OnClickListener {
    /**
     * The dialog and which arguments are ignored.
     */
    public final Runnable action;

    public RunnableClickListener(ClickAction action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
