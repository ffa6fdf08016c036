// Stand-in for the premium helper library's (com.zipoapps) main object: never premium, no offer screen,
// no exit ad; links and the support e-mail go to the system's own apps.
package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import config.AppConfig;
import rating.RatingFlow;

public final class AppHelper {
    public static final Companion Companion = new Companion();
    private static AppHelper instance;

    public final AppConfig config = new AppConfig();
    public final AppPreferences preferences = new AppPreferences();
    public final RatingFlow ratingFlow = new RatingFlow(config, preferences);
    public final ExitHandler exitHandler = new ExitHandler();

    public boolean isPremium() {
        return false;
    }

    // There is no premium session to count.
    public void startSession() {
    }

    // Nothing to watch: no premium offer is shown over the app's screens.
    public void registerActivity(Activity activity) {
    }

    // No app-open ad follows the return from another app's screen, so there is nothing to skip.
    public void ignoreNextAppStart() {
    }

    // There is no offer screen to show.
    public void showPremiumOffering(Activity activity, String source) {
    }

    public void openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void sendSupportEmail(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + config.getString(AppConfig.SUPPORT_EMAIL)));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static final class Companion {
        public synchronized AppHelper getInstance() {
            if (instance == null) {
                instance = new AppHelper();
            }
            return instance;
        }
    }

    public static final class ExitHandler {
        // No exit ad stands between the user and the exit.
        public boolean canExit(Activity activity) {
            return true;
        }
    }
}
