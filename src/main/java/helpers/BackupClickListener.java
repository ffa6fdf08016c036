package helpers;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import app.settings.MainSettingsFragment;
import app.settings.backup.BackupNameDialogListener;
import app.settings.backup.RestoreClickListener;

/**
 * "Backup & restore" preference: asks whether to write a backup or restore one.
 */
public final class BackupClickListener implements Preference.OnPreferenceClickListener {
    public final MainSettingsFragment fragment;

    public BackupClickListener(MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.activity)
                .setTitle(preference.getTitle())
                .setPositiveButton("Backup", new BackupNameDialogListener(fragment.activity))
                .setNegativeButton("Restore", new RestoreClickListener(fragment.activity))
                .show();
        return true;
    }
}
