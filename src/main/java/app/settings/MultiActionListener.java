/*
 * Opens a dialog on the fragment's activity. Its positive button starts cropping a new wallpaper
 * through WallpaperPickListener, and its negative button clears the stored one through
 * ClearWallpaperListener.
 */
package app.settings;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

/**
 * Wallpaper preference click: the Select / Remove dialog; owner is the ColorsFragment, preference
 * the wallpaper preference.
 */
public final class MultiActionListener implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final Object owner;
    public final Object preference;

    /**
     * The first argument must be a ColorsFragment and the third a Preference, as the casts in
     * onPreferenceClick require.
     */
    public MultiActionListener(Object obj, int i, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.preference = obj2;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ColorsFragment colorsFragment = (ColorsFragment) this.owner;
        // The preference stored at construction is used, not the clicked one passed in, so Remove
        // clears the key this listener was built with.
        Preference preference2 = (Preference) this.preference;
        // The dialog is built on the fragment's activity field, which is set only while the
        // fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(colorsFragment.activity);
        builder.setTitle(2131952381);
        builder.setPositiveButton("Select", new WallpaperPickListener(colorsFragment));
        ClearWallpaperListener clearListener = new ClearWallpaperListener(colorsFragment, preference2);
        builder.setNegativeButton("Remove", clearListener);
        // Before the dialog shows, alpha sliders are turned on for the same four background
        // colours that applyTileRestrictions handles.
        colorsFragment.enableColorPreference("panel_color");
        colorsFragment.enableColorPreference("panel_color_dark");
        colorsFragment.enableColorPreference("key_notif_bg");
        colorsFragment.enableColorPreference("key_notif_bg_dark");
        builder.show();
        // Returning true marks the click as handled.
        return true;
    }

}
