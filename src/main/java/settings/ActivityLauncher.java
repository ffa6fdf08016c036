package settings;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.welvelia.shades.media.MediaControllerCache;

import app.settings.backup.MainThreadExecutor;
import app.shades.listeners.IntentLauncher;

/**
 * Process-wide launch helpers: the background looper, the launcher of the running panel window
 * and the foreground state it records.
 */
public final class ActivityLauncher {
    public static final Looper looper;
    public static final HomeState defaultColors = new HomeState();
    /**
     * Set by the panel window when it is built; launches through the keyguard and collapses.
     */
    public static IntentLauncher instance;

    static {
        HandlerThread thread = new HandlerThread("background");
        thread.start();
        looper = thread.getLooper();
    }

    /**
     * Runs the media players' view work on the main thread.
     */
    public static final MainThreadExecutor taskRunner = new MainThreadExecutor(Looper.getMainLooper());
    /**
     * Runs the media seek bars' session work on the background looper.
     */
    public static final MainThreadExecutor sessionRegistry = new MainThreadExecutor(looper);
    /**
     * The media session controllers by package, shared by the media data and the players.
     */
    public static final MediaControllerCache controllerCache = new MediaControllerCache();

    public static boolean start(Context context, Intent intent) {
        return IntentLauncher.startActivitySafely(context, intent);
    }

    /**
     * Whether the home screen is in the foreground, as the panel window last saw it.
     */
    public static final class HomeState {
        public boolean onHome;
    }
}
