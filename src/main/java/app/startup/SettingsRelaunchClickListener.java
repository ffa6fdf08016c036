package app.startup;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.A_2;
import androidx.appcompat.app.AppCompatActivity;

import com.welvelia.shades.activities.SettingsActivity;
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity;

/**
 * kind 0 needs a HomeActivity target; any other kind needs a RelaunchPremiumActivity.
 */
public final class SettingsRelaunchClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity target;

    public SettingsRelaunchClickListener(AppCompatActivity appCompatActivity, int i) {
        this.kind = i;
        this.target = appCompatActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                HomeActivity activity = (HomeActivity) target;
                activity.getClass();
                // Disabled against repeat launches; opens settings card 2.
                view.setEnabled(false);
                Intent intent = new Intent(activity, SettingsActivity.class);
                intent.putExtra("cardNumber", 2);
                activity.startActivity(intent);
            }
            default -> {
                RelaunchPremiumActivity relaunchPremiumActivity = (RelaunchPremiumActivity) target;
                int i = RelaunchPremiumActivity.n;
                V5.f_2 config = relaunchPremiumActivity.k;
                // If config is null, the click is skipped silently.
                if (config != null) {
                    V5.j_2 premiumHelper = relaunchPremiumActivity.j;
                    if (premiumHelper != null) {
                        String source = relaunchPremiumActivity.l;
                        if (source != null) {
                            premiumHelper.h.m(source, config.a);
                            A_2.h(G5.f_2.e(relaunchPremiumActivity), null, new j6.v_2(relaunchPremiumActivity, null), 3);
                        } else {
                            // A null source or premiumHelper is not skipped: this path always ends
                            // in an exception.
                            F6.l_2.l("source");
                            throw null;
                        }
                    } else {
                        F6.l_2.l("premiumHelper");
                        throw null;
                    }
                }
            }
        }
    }
}
