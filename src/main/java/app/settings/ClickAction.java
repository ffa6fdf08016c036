/*
 * Handles preference clicks by kind; kind 0 opens a three-button dialog for the profile picture on
 * a MainSettingsFragment. The positive button starts cropping through ProfilePicCropListener, the
 * neutral one resets the picture through ProfilePicDefaultListener, and the negative one clears it
 * through ProfilePicClearListener. The last two share one editor, which is created while the
 * dialog is built.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public final class ClickAction implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final PreferenceFragmentCompat owner;

    public ClickAction(PreferenceFragmentCompat owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference context) {
        int kind = this.kind;
        PreferenceFragmentCompat owner = this.owner;
        // Stays false for any kind other than 0, so the preference goes on with its normal click
        // handling.
        boolean handled = false;
        switch (kind) {
            // Kind 0 expects a MainSettingsFragment owner.
            case 0:
                MainSettingsFragment mainSettingsFragment = (MainSettingsFragment) owner;
                AlertDialog.Builder positiveButton = new AlertDialog.Builder(mainSettingsFragment.activity);
                positiveButton.setTitle(2131952162);

                // One editor serves both the neutral and the negative button, and each button
                // applies its own write.
                SharedPreferences.Editor value = mainSettingsFragment.getPreferenceManager().getSharedPreferences().edit();
                positiveButton.setPositiveButton(2131952231, new ProfilePicCropListener(mainSettingsFragment));
                DialogInterface.OnClickListener defaultListener = new ProfilePicDefaultListener(mainSettingsFragment, value);
                positiveButton.setNeutralButton(2131951836, defaultListener);
                DialogInterface.OnClickListener clearListener = new ProfilePicClearListener(mainSettingsFragment, value);
                positiveButton.setNegativeButton(2131952198, clearListener);
                positiveButton.show();
                handled = true;
                break;
        }
        return handled;
    }
}
