package app.settings;

import androidx.appcompat.app.AlertController;
import androidx.preference.Preference;

import java.util.List;

import app.checks.Checks;
import app.lists.ItemList;

/**
 * One class for two roles: items must be a List for getItems, and a ColorsFragment for d.
 */
public final class ResetColorsListener implements Preference.d_2, ItemList.Provider {

    public final Object items;

    public ResetColorsListener(Object obj) {
        this.items = obj;
    }

    @Override
    public final List getItems() {
        List list = (List) this.items;
        // Fails when the stored list is null.
        Checks.checkNotNullParameter(list, "$list");
        return list;
    }

    @Override
    public final boolean d(Preference preference) {
        ColorsFragment colorsFragment = (ColorsFragment) this.items;
        androidx.appcompat.app.f_2.a_2 builder = new androidx.appcompat.app.f_2.a_2(colorsFragment.activity);
        builder.g(2131952201);
        AlertController.b_2 params = builder.a;
        params.f = params.a.getText(2131952200);
        builder.c(2131952513, new ColorResetClickListener(colorsFragment, 0));
        DismissOrCancelListener cancelListener = new DismissOrCancelListener(0);
        params.i = params.a.getText(2131952025);
        // The cancel button uses kind 0, which cancels rather than dismisses the dialog.
        params.j = cancelListener;
        builder.h();
        return true;
    }
}
