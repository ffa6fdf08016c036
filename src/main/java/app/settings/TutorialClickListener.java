package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;



/**
 * Dialog button: kind 0 opens the ADB guide for a HeadsUpSettingsFragment owner.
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
                    // Throws when the fragment has no host; caught right away, so the click does
                    // nothing.
                    fragment.startActivity(intent);
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                return;
        }
    }
}
