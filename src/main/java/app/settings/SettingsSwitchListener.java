/*
 * Owner and arg are held as Object and cast on use, so onPreferenceChange works only with a
 * HeadsUpSettingsFragment owner and onPreferenceClick only with a MainSettingsFragment owner; a
 * wrong pairing throws ClassCastException. b either writes the global heads-up value or explains
 * how to grant the permission. d routes to a wallpaper picker after a storage permission check.
 */
package app.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.welvelia.shades.activities.PermissionsActivity;

import permissions.PermissionChecker;
import toast.ToastFactory;
import app.settings.backup.AppUtils;

/**
 * Switch listener of two settings screens: as change listener (b) the heads-up switch of a
 * HeadsUpSettingsFragment, as click listener (d) the override-wallpaper switch of a
 * MainSettingsFragment; arg is the switch.
 */
public final class SettingsSwitchListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public final Object owner;
    public final Object arg;

    public SettingsSwitchListener(Object owner, Object arg) {
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast needs a Serializable value, which holds for the Boolean a SwitchPreference
        // passes.
        return b((java.io.Serializable) newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return d(preference);
    }

    public boolean b(java.io.Serializable serializable) {
        Fragment fragment = (HeadsUpSettingsFragment) this.owner;
        SwitchPreference switchPreference = (SwitchPreference) this.arg;
        int index = HeadsUpSettingsFragment.DEFAULT_INDEX;
        // Only with the permission granted can the global setting be written directly.
        if (fragment.requireContext().getPackageManager().checkPermission("android.permission.WRITE_SECURE_SETTINGS", fragment.requireContext().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            // Inside the change listener the switch still shows its old state. Turning it on (old
            // state false) therefore writes 0 and disables heads-up, matching how
            // HeadsUpSettingsFragment checks the switch when the value is 0.
            int enabled = switchPreference.isChecked() ? 1 : 0;
            Settings.Global.putInt(fragment.requireContext().getContentResolver(), "heads_up_notifications_enabled", enabled);
            return true;
        }
        TypedArray obtainStyledAttributes = fragment.requireContext().obtainStyledAttributes(2132017195, new int[]{16842806});
        // Falls back to a fixed color when the style lacks the attribute; the array is recycled
        // right after.
        int color = obtainStyledAttributes.getColor(0, -7829368);
        obtainStyledAttributes.recycle();
        // The same color with alpha 30 out of 255, giving a faint highlight behind the command.
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(ColorUtils.setAlphaComponent(color, 30));
        SpannableString spannableString = new SpannableString("adb shell pm grant " + fragment.requireContext().getPackageName() + " android.permission.WRITE_SECURE_SETTINGS");
        // The span covers the whole command text.
        spannableString.setSpan(backgroundColorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int dimensionPixelOffset = fragment.getResources().getDimensionPixelOffset(2131166232);
        TextView textView = new TextView(fragment.requireContext());
        // Vertical padding is half the horizontal one; for example, a 32 px offset gives padding
        // of 32, 16, 32, 16.
        int halfOffset = dimensionPixelOffset / 2;
        textView.setPadding(dimensionPixelOffset, halfOffset, dimensionPixelOffset, halfOffset);
        textView.setText(spannableString);
        textView.setTextColor(color);
        // Single line with a ScrollingMovementMethod, so the long command scrolls sideways instead
        // of wrapping.
        textView.setSingleLine();
        textView.setHorizontalScrollBarEnabled(true);
        textView.setScrollBarDefaultDelayBeforeFade(2000);
        textView.setMovementMethod(new ScrollingMovementMethod());
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        builder.setTitle("ADB Permission Required");
        builder.setMessage(2131951842);
        builder.setView(textView);
        TutorialClickListener tutorialListener = new TutorialClickListener(fragment, 0);
        builder.setNeutralButton("Show ADB tutorial", tutorialListener);
        builder.setPositiveButton("I have root", new DialogDismissListener(0));
        builder.show();
        // Returning false rejects the change, so the switch keeps its state until the permission
        // is granted.
        return false;
    }

    public boolean d(Preference context) {
        MainSettingsFragment mainSettingsFragment = (MainSettingsFragment) this.owner;
        SwitchPreference switchPreference = (SwitchPreference) this.arg;
        // The click listener runs after the switch has toggled itself, so isChecked is the new
        // state. Without storage read permission, the switch is reset to off, a toast is shown and
        // the permission is requested.
        if (!PermissionChecker.hasPermission(mainSettingsFragment.activity, "android.permission.READ_EXTERNAL_STORAGE")) {
            switchPreference.setChecked(false);
            ToastFactory.makeText(mainSettingsFragment.activity, "Permission needed to set wallpaper", 0).show();
            ActivityCompat.requestPermissions(mainSettingsFragment.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 69);
        } else if (!switchPreference.isChecked()) {
            try {
                PermissionsActivity.launch(mainSettingsFragment.requireContext(), new Intent("android.intent.action.SET_WALLPAPER"));
            } catch (Exception unused) {
            }
            ToastFactory.makeText(mainSettingsFragment.activity, "Choose another wallpaper to disable this feature", 0).show();
        } else {
            AppUtils.openLiveWallpaperPicker(mainSettingsFragment.activity);
        }
        // Always true, so the click counts as handled in every branch.
        return true;
    }
}
