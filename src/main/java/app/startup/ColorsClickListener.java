package app.startup;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welvelia.shades.activities.ColorsActivity;
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity;

/**
 * kind 0 needs a HomeActivity, 1 an s5.l_2, any other kind a RelaunchPremiumActivity. All of them
 * implement KeyEvent.Callback.
 */
public final class ColorsClickListener implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public ColorsClickListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                HomeActivity activity = (HomeActivity) target;
                activity.getClass();
                // Disabled so a double tap can't launch twice; nothing here enables it again.
                view.setEnabled(false);
                Intent intent = new Intent(activity, ColorsActivity.class);
                intent.putExtra("cardNumber", 1);
                activity.startActivity(intent);
            }
            case 1 -> {
                s5.l_2 menuOwner = (s5.l_2) target;
                int i = s5.l_2.z;
                s5.l_2.a_2 popup = menuOwner.y;
                ListView listView = popup.e_4;
                // With no list yet, the popup still shows but its selection is not reset.
                if (listView != null) {
                    listView.setSelectionAfterHeaderView();
                }
                popup.show();
            }
            default -> {
                RelaunchPremiumActivity relaunchPremiumActivity = (RelaunchPremiumActivity) target;
                int i2 = RelaunchPremiumActivity.n;
                relaunchPremiumActivity.finish();
            }
        }
    }
}
