/*
 * Drawer item handler on MainActivity that closes the drawer and then hands a configured link to
 * the shared AppHelper instance to open.
 */
package app.startup;

import android.view.View;

import com.welvelia.shades.activities.MainActivity;
import config.AppConfig;
import helper.AppHelper;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = MainActivity.sState;
        MainActivity activity = this.activity;
        activity.closeDrawer();
        // The shared instance's config supplies the address that openUrl receives.
        AppHelper premiumHelper = AppHelper.Companion.getInstance();
        // Same flow as RateClickListener kind 0, but this reads the privacy policy address.
        premiumHelper.openUrl(activity, premiumHelper.config.getString(AppConfig.PRIVACY_POLICY_URL));
    }
}
