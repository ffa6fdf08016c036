package app.settings;

import android.content.DialogInterface;
import android.view.View;

import com.welvelia.shades.widgets.TipsLayout;

import tutorial.TutorialManager;

/**
 * Kind 0 ends the current tutorial; any other kind only dismisses the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                int index = HeadsUpSettingsFragment.DEFAULT_INDEX;
                // The current reference is cleared before stop is called.
                TutorialManager.current = null;
                TutorialManager.stop();
                return;
            default:
                View view = TipsLayout.view;
                dialogInterface.dismiss();
                return;
        }
    }
}
