/*
 * Click listener that opens PermissionsActivity, starting it from the context supplied at
 * construction, on every click of the view it is attached to.
 */
package com.welvelia.shades.widgets.preference;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvelia.shades.activities.PermissionsActivity;

public final class OpenPermissionsClickListener implements View.OnClickListener {
    public final Context context;

    public OpenPermissionsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        context.startActivity(new Intent(context, PermissionsActivity.class));
    }
}
