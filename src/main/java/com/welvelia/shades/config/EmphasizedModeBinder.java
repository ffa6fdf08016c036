/*
 * Binder that sets emphasized mode on a NotificationActionListLayout to the stored flag; apply
 * throws ClassCastException for any other view type.
 */
package com.welvelia.shades.config;

import android.view.View;

import com.welvelia.shades.stack.NotificationActionListLayout;

public final class EmphasizedModeBinder implements ViewTransactions.Binder {
    public final boolean emphasized;

    public EmphasizedModeBinder(boolean emphasized) {
        this.emphasized = emphasized;
    }

    @Override
    public final void apply(View v) {
        ((NotificationActionListLayout) v).setEmphasizedMode(this.emphasized);
    }
}
