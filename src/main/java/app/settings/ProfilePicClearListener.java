/*
 * Negative button of the profile-picture dialog. It deletes the image file named by the current
 * profile_pic_url, which reads as null when the key was never set. It then stores an empty string
 * through the editor it shares with ProfilePicDefaultListener.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.settings.backup.PreferenceUtils;

public final class ProfilePicClearListener implements DialogInterface.OnClickListener {
    public final MainSettingsFragment owner;
    public final SharedPreferences.Editor editor;

    public ProfilePicClearListener(MainSettingsFragment owner, SharedPreferences.Editor editor) {
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainSettingsFragment fragment = this.owner;
        PreferenceUtils.deleteImageFile(fragment.activity, PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).getString("profile_pic_url", null));
        // Stores an empty string, unlike the "default" stored by the neutral button.
        this.editor.putString("profile_pic_url", "").apply();
    }
}
