package com.welvelia.shades.media;

import android.widget.SeekBar;

import androidx.lifecycle.Observer;

/**
 * Draws the seek bar of one player from the progress its MediaSessionController publishes.
 */
public final class MediaButtonListener implements Observer<MediaSessionController.PlaybackState2> {
    public final MediaViewHolder holder;

    public MediaButtonListener(MediaViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(MediaSessionController.PlaybackState2 data) {
        SeekBar seekBar = holder.seekBar;
        if (!data.enabled) {
            seekBar.setEnabled(false);
            seekBar.setMax(0);
            seekBar.setProgress(0);
            return;
        }
        seekBar.setEnabled(data.seekAvailable);
        seekBar.setMax(data.duration);
        if (data.elapsedTime != null) {
            seekBar.setProgress(data.elapsedTime);
        }
    }
}
