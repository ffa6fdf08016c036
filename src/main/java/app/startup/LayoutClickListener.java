/*
 * Click handler with two kinds. Kind 0 opens LayoutActivity from a HomeActivity with cardNumber 0.
 * Any other kind finds drawer_layout in the root view of a OneAppBarLayout and opens that drawer.
 */
package app.startup;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welvelia.shades.R;
import com.welvelia.shades.activities.LayoutActivity;
import com.welvelia.shades.widgets.OneAppBarLayout;

public final class LayoutClickListener implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public LayoutClickListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                HomeActivity activity = (HomeActivity) target;
                activity.getClass();
                // Disabling the view blocks a second tap from starting the activity twice; this
                // listener never enables it again.
                view.setEnabled(false);
                Intent intent = new Intent(activity, LayoutActivity.class);
                intent.putExtra("cardNumber", 0);
                activity.startActivity(intent);
            }
            default -> {
                OneAppBarLayout appBarLayout = (OneAppBarLayout) target;
                int i = OneAppBarLayout.sState;
                View rootView = appBarLayout.getRootView();
                // Both lookups are null-checked, so a bar whose root holds no drawer_layout makes
                // the click do nothing.
                if (rootView != null) {
                    DrawerLayout drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
                    if (drawerLayout != null) {
                        drawerLayout.open();
                    }
                }
            }
        }
    }
}
