/*
 * Turns a view click into one of three actions picked by the kind given at construction: kind 0
 * sends message 2 to a QSTile's handler, kind 1 opens the system notification settings, and any
 * other kind runs the action held by an ActionHolder.
 */
package app.widget;

import android.content.Intent;
import android.view.View;

import com.welvelia.shades.panel.qs.QSTile;

import settings.ActivityLauncher;
import ui.ActionHolder;

public final class ClickActions implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    public ClickActions(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(View view)
    {
        int i = kind;
        Object obj = target;
        switch (i)
        {
        case 0:
            ((QSTile)obj).handler.sendEmptyMessage(2);
            return;

        case 1:
            Intent intent = new Intent("android.settings.NOTIFICATION_SETTINGS");
            // An already-top settings screen is reused rather than stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityLauncher.instance.launchIntent(intent);
            return;

        // Every kind other than 0 and 1 lands here, so the target must be an ActionHolder or the
        // cast throws ClassCastException.
        default:
            ActionHolder holder = (ActionHolder)obj;
            holder.action.invoke();
            return;
        }
    }
}
