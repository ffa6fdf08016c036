package app.startup;

import android.view.View;

import com.welvelia.shades.activities.MainActivity;

import helper.AppHelper;

/**
 * kind 0 needs a MainActivity; a wrong target type throws ClassCastException. Kind 1 served a media
 * panel class and the other kind the premium helper library's rate dialog; neither is in this
 * build and nothing builds this listener with those kinds.
 */
public final class PremiumClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PremiumClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                MainActivity activity = (MainActivity) target;
                int i = MainActivity.sState;
                activity.getClass();
                AppHelper premiumHelper = AppHelper.Companion.getInstance();
                premiumHelper.showPremiumOffering(activity, null);
            }
        }
    }
}
