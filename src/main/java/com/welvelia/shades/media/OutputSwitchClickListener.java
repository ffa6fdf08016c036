package com.welvelia.shades.media;

import android.content.Intent;
import android.os.Build;
import android.view.View;

/**
 * Opens the system media output panel (Android 11 and later).
 */
public final class OutputSwitchClickListener implements View.OnClickListener {
    public final MediaPlaybackManager manager;
    public final MediaData data;

    public OutputSwitchClickListener(MediaPlaybackManager manager, MediaData data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // The settings panel action and its extras are only used from API 30 (R).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent()
                    .setAction("com.android.settings.panel.action.MEDIA_OUTPUT")
                    .putExtra("com.android.settings.panel.extra.PACKAGE_NAME", data.packageName)
                    .putExtra("key_media_session_token", manager.controller.getSessionToken());
            manager.mediaSessionManager.launchIntent(intent);
        }
        // Older releases had an in-window output chooser, whose classes are not in this version.
    }
}
