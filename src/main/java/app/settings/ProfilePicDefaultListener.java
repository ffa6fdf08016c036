package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.ProfilePicUtils;

/**
 * Dialog button that stores "default" as the profile picture key.
 */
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
        // Applies the currently stored picture before the key is changed.
        ProfilePicUtils.setProfilePic(fragment.activity, PreferenceManager.getDefaultSharedPreferences(fragment.l()).getString("profile_pic_url", null));
        this.editor.putString("profile_pic_url", "default").apply();
    }
}
