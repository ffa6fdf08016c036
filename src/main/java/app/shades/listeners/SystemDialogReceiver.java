package app.shades.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Monitors system dialog and screen-off broadcasts.
 * Collapses the panel on close unless the "noRespond" flag is set in the intent.
 */
public final class SystemDialogReceiver extends BroadcastReceiver {

    public final PanelWindowManager panelWindow;

    public SystemDialogReceiver(PanelWindowManager panelWindow) {
        this.panelWindow = panelWindow;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean noRespond = intent.getBooleanExtra("noRespond", false);
        if (noRespond) return;
        this.panelWindow.collapsePanel();
    }
}
