/*
 * Starts activities and sends pending intents for the panel. launchIntent and sendPendingIntent
 * first try startUnlockActivity: when the keyguard is locked, it passes the target to
 * KeyguardDismissActivity as the "intent" extra and collapses the panel. Otherwise the target is
 * started through startActivitySafely, which wraps it in an immutable PendingIntent and sends it.
 * The context must be an MAccessibilityService, because launchIntent and startUnlockActivity cast
 * it to collapse the panel.
 */
package app.shades.listeners;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.S;
import static android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.activities.ForegroundActivity;
import com.welvelia.shades.activities.KeyguardDismissActivity;

import androidx.core.content.ContextCompat;

import app.settings.backup.AppUtils;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

public final class IntentLauncher {

    public final KeyguardManager keyguardManager;
    /**
     * Set once per instance from AppUtils.getMiuiVersion(). In launchCreatorActivity it chooses
     * between opening the creator package's launch intent and the deferLaunch fallback.
     */
    public final boolean canLaunchFromBackground = AppUtils.getMiuiVersion() >= 11;
    public final Context context;
    /**
     * Read only when canLaunchFromBackground is false; when true, ForegroundActivity is started
     * before the pending intent is sent.
     */
    public boolean deferLaunch;

    public IntentLauncher(Context context) {
        this.context = context;
        keyguardManager = ContextCompat.getSystemService(context, KeyguardManager.class);
    }

    public final void launchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (startUnlockActivity(intent)) {
            return;
        }
        // The result of startActivitySafely is ignored, so the panel collapses even when the start
        // failed and a toast was shown.
        startActivitySafely(context, intent);
        ((MAccessibilityService) context).collapsePanel();
    }

    public final void sendPendingIntent(PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            return;
        }
        // PendingIntent.isActivity is public only from API 31 (S); older releases call the hidden
        // method reflectively through HiddenApiBypass.
        final boolean isActivity =
                SDK_INT >= S ?
                        pendingIntent.isActivity() :
                        (boolean) HiddenApiBypass.invoke(PendingIntent.class, pendingIntent, "isActivity");
        if (isActivity) {
            // When the unlock path takes the pending intent, it is not sent here.
            if (startUnlockActivity(pendingIntent)) {
                return;
            }
            // For activity intents, the creator's app is started first, and the pending intent is
            // still sent below.
            launchCreatorActivity(pendingIntent);
        }
        // Reached for non-activity intents, and for activity intents when the unlock path was not
        // taken. A send failure shows a short toast, and a failure of the toast itself is
        // swallowed.
        try {
            pendingIntent.send(null, 0, null, null, null, null);
        } catch (Exception e) {
            try {
                Toast.makeText(context, 2131951648, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Accepts either an Intent or a PendingIntent, because both are Parcelable. Returns true only
     * when the keyguard is locked and KeyguardDismissActivity started. It returns false when there
     * is no KeyguardManager, when the keyguard is unlocked, or when the start throws, and callers
     * then launch directly.
     */
    public final boolean startUnlockActivity(Parcelable intent) {
        Context c = context;
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            try {
                c.startActivity(new Intent(c, KeyguardDismissActivity.class)
                        .setFlags(FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("intent", intent));
                ((MAccessibilityService) c).collapsePanel();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public final void launchCreatorActivity(PendingIntent pendingIntent) {
        if (canLaunchFromBackground) {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(pendingIntent.getCreatorPackage());
            // getLaunchIntentForPackage returns null for a package with no launcher entry; nothing
            // is started then.
            if (intent != null) {
                startActivitySafely(context, intent);
            }
        } else if (deferLaunch) {
            startActivitySafely(context, new Intent(context, ForegroundActivity.class));
        }
    }

    /**
     * Adds NEW_TASK and CLEAR_TOP to the caller's intent in place, wraps it with request code 0
     * and sends it, returning true. Any exception shows a short toast and returns false. With
     * FLAG_UPDATE_CURRENT, an existing matching PendingIntent from this context takes this
     * intent's extras.
     */
    public static boolean startActivitySafely(Context c, Intent intent) {
        boolean bal;
        try {
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP);
            // From API 34 (UPSIDE_DOWN_CAKE) the PendingIntent is created with options that allow
            // a background activity start; earlier releases pass no options.
            if (SDK_INT >= UPSIDE_DOWN_CAKE) {
                final PendingIntent pi = PendingIntent.getActivity(
                        c, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT,
                        ActivityOptionsHelper.withBackgroundActivityStart(ActivityOptions.makeBasic())
                                .toBundle());
                pi.send();
            } else {
                final PendingIntent pi = PendingIntent.getActivity(
                        c, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                pi.send();
            }
            bal = true;

        } catch (Exception e) {
            Toast.makeText(c, 2131951648, Toast.LENGTH_SHORT).show();
            bal = false;
        }
        return bal;
    }
}
