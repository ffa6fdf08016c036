package app.startup;

import android.view.View;

import com.welvelia.shades.activities.MainActivity;
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog;
import com.zipoapps.premiumhelper.util.K_2;

/**
 * kind 0 needs a MainActivity target; any other kind treats the target as a RateBarDialog and
 * calls X() on it.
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
                V5.j_2 premiumHelper = V5.j_2.a_2.a();
                // Same flow as MainActivityClickListener, but this reads key z instead of y.
                K_2.m(activity, premiumHelper.g.h(X5.b_2.z));
            }
            default -> {
                RateBarDialog rateBarDialog = (RateBarDialog) target;
                int i = RateBarDialog.D0;
                rateBarDialog.X();
            }
        }
    }
}
