package app.settings.backup;

import android.content.DialogInterface;

/**
 * Does nothing on click; any dismissal comes from the dialog itself.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
