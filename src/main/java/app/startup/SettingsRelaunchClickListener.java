package app.startup;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelia.shades.activities.SettingsActivity;

/**
 * kind 0 needs a HomeActivity target. The other kind served the premium helper library's relaunch
 * screen, not part of this build.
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
        }
    }
}
