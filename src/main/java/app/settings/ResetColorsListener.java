/*
 * Builds a confirmation dialog on the fragment's activity. The positive button runs
 * ColorResetClickListener kind 0, which writes the default colours and reloads the screen, and the
 * negative button cancels through DismissOrCancelListener kind 0.
 */
package app.settings;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;


/**
 * "Reset all colours" preference: asks before resetting; items is the ColorsFragment.
 */
public final class ResetColorsListener implements Preference.OnPreferenceClickListener {

    public final Object items;

    public ResetColorsListener(Object obj) {
        this.items = obj;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast requires items to be a ColorsFragment; ColorsFragment passes itself when it
        // wires the reset preference.
        ColorsFragment colorsFragment = (ColorsFragment) this.items;
        AlertDialog.Builder builder = new AlertDialog.Builder(colorsFragment.activity);
        builder.setTitle(2131952201);
        builder.setMessage(2131952200);
        builder.setPositiveButton(2131952513, new ColorResetClickListener(colorsFragment, 0));
        DismissOrCancelListener cancelListener = new DismissOrCancelListener(0);
        builder.setNegativeButton(2131952025, cancelListener);
        builder.show();
        // Returning true marks the click as handled.
        return true;
    }
}
