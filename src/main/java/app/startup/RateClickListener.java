package app.startup;

import android.view.View;

import com.welvelia.shades.activities.MainActivity;
import config.AppConfig;
import helper.AppHelper;

/**
 * kind 0 needs a MainActivity target. The other kind served the premium helper library's rate
 * dialog, not part of this build.
 */
public final class RateClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public RateClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                MainActivity activity = (MainActivity) target;
                int i = MainActivity.sState;
                activity.closeDrawer();
                AppHelper premiumHelper = AppHelper.Companion.getInstance();
                // Same flow as MainActivityClickListener, but this reads the terms address.
                premiumHelper.openUrl(activity, premiumHelper.config.getString(AppConfig.TERMS_URL));
            }
        }
    }
}
