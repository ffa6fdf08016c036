/*
 * Opens SettingsActivity with cardNumber 4 when the HomeActivity view is tapped; the sibling
 * listeners differ only in this number.
 */
package app.startup;

import android.content.Intent;
import android.view.View;

import com.welvelia.shades.activities.SettingsActivity;

public final class SettingsCardFourListener implements View.OnClickListener {
    public final HomeActivity owner;

    public SettingsCardFourListener(HomeActivity homeActivity) {
        this.owner = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.owner;
        activity.getClass();
        // Disabled at once so a quick second tap cannot launch another copy; nothing here enables
        // it again.
        view.setEnabled(false);
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("cardNumber", 4);
        activity.startActivity(intent);
    }
}
