/*
 * Extends AppSettings with a big clock size and marks the settings initialized once loading
 * finishes. `getDefaultClockSize` supplies the default quick settings size that the base `load`
 * uses.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import app.settings.backup.DisplayUtils;
import app.shades.listeners.SettingsChangeListener;

public final class ClockSettings extends AppSettings {

    public static int bigClockSize;

    @Override
    public final void load(Context ctx, SharedPreferences prefs) {
        super.load(ctx, prefs);

        // Set only after the base load has filled every shared field.
        initialized = true;
        bigClockSize = prefs.getInt("big_clock_size", 44);
    }

    public ClockSettings(SettingsChangeListener delegate, SharedPreferences prefs) {
        super(delegate, prefs);
    }

    public static int getDefaultClockSize(Context ctx) {
        // A null context skips the width check and gives 48; otherwise a display width under 720
        // px gives 43, so 480 px gives 43 and 720 px gives 48.
        if (ctx != null) {
            final int px = DisplayUtils.getDisplayWidth(((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
            if (px < 720) {
                return 43;
            }
        }
        return 48;
    }
}
