/*
 * Click handler for the gift button on HomeActivity. When the gifts section is showing, it stops
 * the button's pulse animation and stores seenGiftsSection as true. In every case it then shows
 * the "gift" ad.
 */
package app.startup;

import android.view.View;

import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.widgets.RipplePulseLayout;

import app.settings.backup.AppActions;

public final class GiftClickListener implements View.OnClickListener {
    public final HomeActivity owner;

    public GiftClickListener(MainActivity mainActivity) {
        this.owner = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.owner;
        if (activity.giftsVisible) {
            RipplePulseLayout pulseLayout = activity.pulseLayout;
            // The isPulsing guard means ending the animator, hiding the pulse view and clearing
            // the flag happen only once.
            if (pulseLayout.isPulsing) {
                pulseLayout.pulseAnimator.end();
                pulseLayout.pulseView.setVisibility(View.GONE);
                pulseLayout.isPulsing = false;
            }
            activity.prefs.edit().putBoolean("seenGiftsSection", true).apply();
        }
        AppActions.showAd(activity, "gift");
    }
}
