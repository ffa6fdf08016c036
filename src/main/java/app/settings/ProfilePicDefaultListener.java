/*
 * Neutral button of the profile-picture dialog. It deletes the image file named by the current
 * profile_pic_url, then stores "default" through the editor it shares with
 * ProfilePicClearListener.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.settings.backup.PreferenceUtils;

public final class ProfilePicDefaultListener implements DialogInterface.OnClickListener {
    public final MainSettingsFragment owner;
    public final SharedPreferences.Editor editor;

    public ProfilePicDefaultListener(MainSettingsFragment owner, SharedPreferences.Editor editor) {
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainSettingsFragment fragment = this.owner;
        // The old URL is read before the new value is applied, so the file being removed is the
        // previous picture.
        PreferenceUtils.deleteImageFile(fragment.activity, PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).getString("profile_pic_url", null));
        this.editor.putString("profile_pic_url", "default").apply();
    }
}
