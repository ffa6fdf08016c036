/*
 * Quick-settings tile that cycles the phone's ringer mode through AudioManager. A tap moves to the
 * next mode and refreshes with a null argument. The update ignores that argument and reads
 * getRingerMode again, so icon, label and enabled flag always match the mode the system actually
 * applied. A long press opens the volume panel or sound settings, depending on platform level.
 */
package app.tiles;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSTile;

import settings.AppSettings;

public final class RingerModeTile extends QSTile<QSTile.BaseTileState> {
    /**
     * Initialised from the context during field setup, so the superclass constructor must have set
     * context first.
     */
    public final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    public RingerModeTile(TileHost host) {
        super(host);
    }

    @Override
    public final BaseTileState newTileState() {
        return new TileState();
    }

    @Override
    public final void handleClick() {
        // Cycle: normal goes to vibrate, vibrate to silent, silent back to normal. A mode outside
        // these three falls through with no change.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // When AppSettings.isOppoOrRealme is set, vibrate goes straight back to normal,
                // skipping silent.
                if (AppSettings.isOppoOrRealme)
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                else
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
        }
        refreshState(null);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        QSTile.TileState statecopy = (TileState) state;

        // Only silent clears enabled; normal and vibrate both show as enabled. An unknown mode
        // leaves the previous icon, label and flag untouched.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                statecopy.icon = TileIcons.get(R.drawable.qs_ringer_normal);
                statecopy.label = context.getResources().getString(R.string.use_default);
                statecopy.enabled = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                statecopy.icon = TileIcons.get(R.drawable.qs_ringer_silent);
                statecopy.label = context.getResources().getString(R.string.device_reset_apps_title);
                statecopy.enabled = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                statecopy.icon = TileIcons.get(R.drawable.qs_ringer_vibrate);
                statecopy.label = context.getResources().getString(R.string.turn_on_preview);
                statecopy.enabled = true;
                break;
        }
    }

    @Override
    public final Intent getLongClickIntent() {
        // On Android 10 and later the inline volume panel is used; on older versions, the full
        // sound settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new Intent(Settings.Panel.ACTION_VOLUME);
        else
            return new Intent(Settings.ACTION_SOUND_SETTINGS);
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
