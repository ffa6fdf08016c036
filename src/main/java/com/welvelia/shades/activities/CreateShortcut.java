/*
 * Serves as a launcher-shortcut entry point. For ACTION_CREATE_SHORTCUT it returns a shortcut that
 * reopens this same activity. For any other action it posts 1 on the shared EventBus and shows a
 * toast if MAccessibilityService.connected is false.
 */
package com.welvelia.shades.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.ons.util.events.EventBus;

import toast.ToastFactory;

public class CreateShortcut extends Activity {

    private void setShortcutResult() {
        Intent openNsIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut targets this activity's own class with ACTION_MAIN, so tapping it comes
        // back through onCreate and takes the other branch.
        openNsIntent.setClassName(this, getComponentName().getClassName());

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                this, R.mipmap.ic_launcher);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openNsIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.launcher_shortcut_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        setResult(RESULT_OK, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        if (action == null) return;
        if (!action.equals(Intent.ACTION_CREATE_SHORTCUT)) {
            EventBus.getInstance().post(1);
            if (!MAccessibilityService.connected) {
                // The event is posted in either case; the toast only tells the user when the
                // service flag is false.
                ToastFactory.makeText(this, "One Shade is not running", Toast.LENGTH_SHORT).show();
            }
        } else {
            setShortcutResult();
        }
        // The activity closes after either branch; for shortcut creation, the result set above is
        // delivered to the caller.
        finish();
    }
}
