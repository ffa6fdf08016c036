// Stand-in for the premium helper library's (com.zipoapps) rating flow: a plain dialog asking to rate the app in the store.
package rating;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import config.AppConfig;
import helper.AppHelper;
import helper.AppPreferences;

public final class RatingFlow {
    public final AppConfig config;
    public final AppPreferences preferences;

    public RatingFlow(AppConfig config, AppPreferences preferences) {
        this.config = config;
        this.preferences = preferences;
    }

    public void showRateDialog(FragmentManager fm, int theme, String source, Runnable onDismiss) {
        RateDialog dialog = new RateDialog();
        dialog.onDismiss = onDismiss;
        dialog.show(fm, "rate_dialog");
    }

    public static void startRateFlow(AppCompatActivity activity, Runnable onComplete) {
        AppHelper.Companion.getInstance().ratingFlow.showRateDialog(activity.getSupportFragmentManager(), -1, "exit", onComplete);
    }

    public enum Mode {
        NONE,
        VALIDATE_INTENT,
        ALL
    }

    public static final class RateDialog extends DialogFragment {
        Runnable onDismiss;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AppPreferences preferences = AppHelper.Companion.getInstance().preferences;
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Rate the app")
                    .setMessage("Do you like the app? Rate it in the store.")
                    .setPositiveButton("Rate", (d, which) -> {
                        preferences.put("rate_intent", "positive");
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + requireContext().getPackageName())));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    })
                    .setNegativeButton("Later", (d, which) -> preferences.put("rate_intent", "negative"))
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (onDismiss != null) {
                onDismiss.run();
            }
        }
    }
}
