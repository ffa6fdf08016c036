package app.settings;

import androidx.appcompat.app.AlertController;
import androidx.preference.Preference;

import com.yandex.mobile.ads.impl.dc0;
import com.yandex.mobile.ads.impl.kn;
import com.yandex.mobile.ads.impl.r80;
import com.yandex.mobile.ads.impl.x8;

import app.lists.Callbacks;

/**
 * The fields mean different things depending on the interface: owner is a ColorsFragment for d and
 * an x8.a_2 callback for invoke.
 */
public final class MultiActionListener implements Preference.d_2, Callbacks.Listener, r80.a_2 {
    public final int kind;
    public final Object owner;
    public final Object preference;

    public MultiActionListener(Object obj, int i, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.preference = obj2;
    }

    @Override
    public final boolean d(Preference preference) {
        ColorsFragment colorsFragment = (ColorsFragment) this.owner;
        Preference preference2 = (Preference) this.preference;
        androidx.appcompat.app.f_2.a_2 builder = new androidx.appcompat.app.f_2.a_2(colorsFragment.activity);
        builder.g(2131952381);
        // "Select" starts the wallpaper crop flow, and "Remove" deletes the stored wallpaper.
        builder.d("Select", new WallpaperPickListener(colorsFragment));
        ClearWallpaperListener clearListener = new ClearWallpaperListener(colorsFragment, preference2);
        AlertController.b_2 params = builder.a;
        params.i = "Remove";
        params.j = clearListener;
        // The panel and notification background colors are enabled as soon as the dialog is built,
        // before either button is pressed.
        colorsFragment.enableColorPreference("panel_color");
        colorsFragment.enableColorPreference("panel_color_dark");
        colorsFragment.enableColorPreference("key_notif_bg");
        colorsFragment.enableColorPreference("key_notif_bg_dark");
        builder.h();
        return true;
    }

    @Override
    public final void invoke(Object obj) {
        // Kind 2 treats preference as an Exception and hands it to kn.y; every other kind treats
        // it as a dc0 and hands it to kn.P.
        switch (this.kind) {
            case 2:
                x8.a_2 callback = (x8.a_2) this.owner;
                kn.y(callback, (Exception) this.preference, (x8) obj);
                return;
            default:
                x8.a_2 callback2 = (x8.a_2) this.owner;
                kn.P(callback2, (dc0) this.preference, (x8) obj);
                return;
        }
    }
}
