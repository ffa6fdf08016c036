package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.y_2;

import com.welvelia.shades.widgets.TipsLayout;

import common.ActivityLauncher;

/**
 * Dialog button: kind 0 opens the ADB guide for a HeadsUpSettingsFragment owner; any other kind
 * hides a TipsLayout.
 */
public final class TutorialClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public TutorialClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                Fragment fragment = (HeadsUpSettingsFragment) owner;
                int index = HeadsUpSettingsFragment.DEFAULT_INDEX;
                fragment.getClass();
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.xda-developers.com/install-adb-windows-macos-linux/"));
                    y_2 host = fragment.u;
                    if (host == null) {
                        // Thrown when the fragment has no host and caught right away, so the click
                        // does nothing.
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    ActivityLauncher.Impl.startActivity(host.d, intent, null);
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                TipsLayout.hide((TipsLayout) owner);
                return;
        }
    }
}
