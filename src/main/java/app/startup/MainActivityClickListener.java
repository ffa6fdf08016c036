package app.startup;

import android.view.View;

import com.welvelia.shades.activities.MainActivity;
import com.zipoapps.premiumhelper.util.K_2;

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
        V5.j_2 premiumHelper = V5.j_2.a_2.a();
        // Same flow as RateClickListener kind 0, but this reads key y instead of z.
        K_2.m(activity, premiumHelper.g.h(X5.b_2.y));
    }
}
