package app.settings.backup;

import android.content.DialogInterface;

/** A no-frills OnClickListener that just fires a Runnable, ignoring the dialog and which */
public final class RunnableClickListener implements DialogInterface.OnClickListener {
    /**
     * The dialog and which arguments are ignored.
     */
    public final Runnable action;

    public RunnableClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
