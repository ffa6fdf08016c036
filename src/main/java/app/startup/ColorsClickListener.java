package app.startup;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.welvelia.shades.activities.ColorsActivity;

/**
 * kind 0 needs a HomeActivity. The other kinds served the premium helper library's own screens,
 * which are not part of this build.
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
        }
    }
}
