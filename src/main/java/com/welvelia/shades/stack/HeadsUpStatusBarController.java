package com.welvelia.shades.stack;

import android.app.Notification;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.PanelCallbacks;

/**
 * Fills the status-bar badge from the current heads-up, unless the badge is off; colourized, the
 * icon takes the notification's colour.
 */
public class HeadsUpStatusBarController implements PanelCallbacks {
    public final HeadsUpManager headsUpManager;
    public final HeadsUpStatusBarView view;
    public final DismissibleStackView stack;
    public final NotificationPanel panel;
    public boolean noBadge;
    public boolean colorize = true;

    public HeadsUpStatusBarController(HeadsUpManager headsUpManager, HeadsUpStatusBarView view,
                                      DismissibleStackView stack, NotificationPanel panel) {
        this.headsUpManager = headsUpManager;
        this.view = view;
        this.stack = stack;
        this.panel = panel;
        headsUpManager.addListener(this);
    }

    public void setNoBadge(boolean noBadge) {
        this.noBadge = noBadge;
    }

    public void setColorizeBadge(boolean colorize) {
        this.colorize = colorize;
    }

    @Override
    public void onHeadsUpStateChanged(NotificationEntry entry, boolean isHeadsUp) {
        if (view == null) return;
        if (!isHeadsUp || noBadge) {
            if (!headsUpManager.hasPinnedHeadsUp() || noBadge) view.setVisibility(View.GONE);
            return;
        }
        Notification n = entry.notification.getNotification();
        Drawable icon = n.getSmallIcon() != null ? n.getSmallIcon().loadDrawable(view.getContext()) : entry.appIcon;
        view.icon.setImageDrawable(icon);
        if (colorize && n.color != 0) {
            view.icon.setColorFilter(n.color);
        } else {
            view.icon.clearColorFilter();
        }
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        view.text.setText(title != null ? title : entry.appName);
        view.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        headsUpManager.removeListener(this);
    }
}
