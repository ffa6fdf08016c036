package app.settings.backup;

import android.content.Intent;
import android.provider.Settings;

public final class SystemIntents {
    /**
     * The system settings app, on a task of its own.
     */
    public static Intent settingsIntent() {
        return new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
