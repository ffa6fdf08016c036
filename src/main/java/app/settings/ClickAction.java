package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertController;
import androidx.preference.Preference;

import about.AboutFragment;
import analytics.Analytics;
import common.AlphaInterpolator;
import lang.Checks;
import share.ShareHelper;

/**
 * Shared click handler for settings preferences; kind selects the behaviour and decides which
 * fragment type owner must be.
 */
public final class ClickAction implements Preference.d_2 {
    public final int kind;
    public final androidx.preference.f_2 owner;

    public ClickAction(androidx.preference.f_2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean d(Preference context) {
        int kind = this.kind;
        androidx.preference.f_2 owner = this.owner;
        boolean handled = false;
        switch (kind) {
            // Kind 0 expects a MainSettingsFragment owner; any other kind casts owner to
            // AboutFragment, so a mismatched owner throws ClassCastException.
            case 0:
                MainSettingsFragment mainSettingsFragment = (MainSettingsFragment) owner;
                androidx.appcompat.app.f_2.a_2 positiveButton = new androidx.appcompat.app.f_2.a_2(mainSettingsFragment.activity);
                positiveButton.g(2131952162);

                // One editor is shared by the default and clear listeners; each applies its own
                // change when its button is pressed.
                SharedPreferences.Editor value = mainSettingsFragment.Y.d().edit();
                positiveButton.c(2131952231, new ProfilePicCropListener(mainSettingsFragment));
                DialogInterface.OnClickListener defaultListener = new ProfilePicDefaultListener(mainSettingsFragment, value);
                AlertController.b_2 params = positiveButton.a;
                params.k = params.a.getText(2131951836);
                params.l = defaultListener;
                DialogInterface.OnClickListener clearListener = new ProfilePicClearListener(mainSettingsFragment, value);
                params.i = params.a.getText(2131952198);
                params.j = clearListener;
                // All three buttons are configured before the dialog is shown; listeners set
                // afterwards would not be attached.
                positiveButton.h();
                handled = true;
                break;
            default:
                AboutFragment aboutFragment = (AboutFragment) owner;
                int index = AboutFragment.DEFAULT_INDEX;
                Checks.checkParam(aboutFragment, "this$0");
                Checks.checkParam(context, "it");
                ShareHelper instance = AlphaInterpolator.get();
                Context shareContext = aboutFragment.R();
                instance.getClass();
                // The shared text is the store listing link built from this package name with a
                // share referrer; a null chooser title leaves the title to the system.
                shareContext.startActivity(Intent.createChooser(new Intent().setAction("android.intent.action.SEND").putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + shareContext.getPackageName() + "&referrer=utm_source%3Dshare_my_app").setType("text/plain"), null));
                // Logged after the chooser starts, so a failing startActivity skips the share
                // event.
                Analytics.Provider.get().logShare();
                handled = true;
                break;
        }
        return handled;
    }
}
