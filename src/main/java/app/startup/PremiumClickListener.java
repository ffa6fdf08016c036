package app.startup;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.A_2;

import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.media.MediaPanel;
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog;
import com.zipoapps.premiumhelper.util.L_2;

import kotlinx.coroutines.P_2;

/**
 * kind 0 needs a MainActivity, 1 a MediaPanel, any other kind a RateBarDialog; a wrong target type
 * throws ClassCastException.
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
                V5.j_2 premiumHelper = V5.j_2.a_2.a();
                kotlinx.coroutines.scheduling.c_2 dispatcher = P_2.a;
                A_2.h(A0.b_2.c(kotlinx.coroutines.internal.n_2.a), null, new V5.v_2(premiumHelper, activity, null, null), 3);
            }
            case 1 -> {
                MediaPanel panel = (MediaPanel) target;
                panel.handleClick();
            }
            default -> {
                RateBarDialog rateBarDialog = (RateBarDialog) target;
                int i2 = RateBarDialog.D0;
                androidx.fragment.app.u_2 activity = rateBarDialog.Q();
                Bundle bundle = rateBarDialog.h;
                // A missing arguments bundle counts as rate_source false.
                boolean rateSource = bundle != null ? bundle.getBoolean("rate_source", false) : false;
                A_2.h(G5.f_2.e(activity), null, new L_2(activity, null, rateSource), 3);
                V5.j_2 premiumHelper = V5.j_2.a_2.a();
                // The positive result, rating 5 and the Rate_us_positive event are all recorded
                // before o0 is set and X() runs.
                premiumHelper.f.l("positive");
                rateBarDialog.d0(5, "rate");
                V5.j_2.a_2.a().h.q("Rate_us_positive", new Bundle[0]);
                rateBarDialog.o0 = true;
                rateBarDialog.X();
            }
        }
    }
}
