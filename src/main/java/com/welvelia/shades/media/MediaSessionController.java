package com.welvelia.shades.media;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

import app.settings.backup.MainThreadExecutor;

/**
 * The seek bar of one player: follows the session's position (polled every 100 ms while it plays
 * and the panel listens) and seeks when the user lets go of the bar. Everything runs on executor.
 */
public final class MediaSessionController {
    public final MainThreadExecutor executor;
    public MediaController mediaController;
    public PlaybackState playbackState;
    public boolean scrubbing;
    public boolean isFalseSeek;
    public boolean listening = true;
    /**
     * Stops the polling; null while nothing polls.
     */
    public Runnable pendingCancel;
    public PlaybackState2 progress = new PlaybackState2(false, false, null, 0);
    public final MutableLiveData<PlaybackState2> progressObserver = new MutableLiveData<>();

    public final MediaController.Callback callback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            playbackState = state;
            refreshPlaybackPosition();
        }

        @Override
        public void onSessionDestroyed() {
            setMediaController(null);
        }
    };

    public MediaSessionController(MainThreadExecutor executor) {
        this.executor = executor;
    }

    public final void setMediaController(MediaController controller) {
        MediaController old = mediaController;
        if (old != null && controller != null && Objects.equals(old.getSessionToken(), controller.getSessionToken())) {
            refreshPlaybackPosition();
            return;
        }
        if (old != null) {
            old.unregisterCallback(callback);
        }
        if (controller != null) {
            controller.registerCallback(callback, executor.handler);
        }
        mediaController = controller;
        refreshPlaybackPosition();
    }

    public final void refreshPlaybackPosition() {
        MediaController controller = mediaController;
        playbackState = controller != null ? controller.getPlaybackState() : null;
        MediaMetadata metadata = controller != null ? controller.getMetadata() : null;
        PlaybackState state = playbackState;
        int duration = metadata != null ? (int) metadata.getLong(MediaMetadata.METADATA_KEY_DURATION) : 0;
        boolean seekAvailable = state != null && (state.getActions() & PlaybackState.ACTION_SEEK_TO) != 0;
        Integer position = state != null ? (int) computePosition(state, duration) : null;
        boolean enabled = state != null && state.getState() != PlaybackState.STATE_NONE && duration > 0;
        progress = new PlaybackState2(enabled, seekAvailable, position, duration);
        progressObserver.postValue(progress);
        checkIfPollingNeeded();
    }

    /**
     * The position now: the last reported one moved on by the time since, at the playback speed.
     */
    public static long computePosition(PlaybackState state, long duration) {
        long position = state.getPosition();
        if (state.getState() == PlaybackState.STATE_PLAYING || state.getState() == PlaybackState.STATE_FAST_FORWARDING || state.getState() == PlaybackState.STATE_REWINDING) {
            long updateTime = state.getLastPositionUpdateTime();
            if (updateTime > 0) {
                position += (long) (state.getPlaybackSpeed() * (SystemClock.elapsedRealtime() - updateTime));
                if (duration > 0 && position > duration) {
                    position = duration;
                } else if (position < 0) {
                    position = 0;
                }
            }
        }
        return position;
    }

    public final void onScrubbingChanged() {
        checkIfPollingNeeded();
    }

    public final void setListening(boolean listening) {
        this.listening = listening;
        checkIfPollingNeeded();
    }

    public final void checkIfPollingNeeded() {
        PlaybackState state = playbackState;
        boolean needed = listening && !scrubbing && state != null && (state.getState() == PlaybackState.STATE_PLAYING || state.getState() == PlaybackState.STATE_FAST_FORWARDING || state.getState() == PlaybackState.STATE_REWINDING);
        if (!needed) {
            if (pendingCancel != null) {
                pendingCancel.run();
            }
            pendingCancel = null;
        } else if (pendingCancel == null) {
            final Runnable poll = new Runnable() {
                @Override
                public void run() {
                    refreshPlaybackPosition();
                    if (pendingCancel != null) {
                        executor.handler.postDelayed(this, 100L);
                    }
                }
            };
            pendingCancel = new Runnable() {
                @Override
                public void run() {
                    executor.handler.removeCallbacks(poll);
                }
            };
            executor.handler.postDelayed(poll, 100L);
        }
    }

    /**
     * What the seek bar shows: whether it is on, whether the session can seek, the position and
     * the duration in milliseconds.
     */
    public static final class PlaybackState2 {
        public final boolean enabled;
        public final boolean seekAvailable;
        public final Integer elapsedTime;
        public final int duration;

        public PlaybackState2(boolean enabled, boolean seekAvailable, Integer elapsedTime, int duration) {
            this.enabled = enabled;
            this.seekAvailable = seekAvailable;
            this.elapsedTime = elapsedTime;
            this.duration = duration;
        }

        /**
         * A copy with the elapsed time replaced; the flags say which values are kept (all but the
         * elapsed time).
         */
        public static PlaybackState2 copy(PlaybackState2 state, int elapsedTime, int flags) {
            return new PlaybackState2(state.enabled, state.seekAvailable, elapsedTime, state.duration);
        }
    }

    public static final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final MediaSessionController controller;

        public SeekBarListener(MediaSessionController controller) {
            this.controller = controller;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                controller.executor.execute(new MediaStateUpdater(controller, progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            controller.executor.execute(new Runnable() {
                @Override
                public void run() {
                    controller.isFalseSeek = false;
                    if (!controller.scrubbing) {
                        controller.scrubbing = true;
                        controller.onScrubbingChanged();
                    }
                }
            });
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            controller.executor.execute(new MediaSeekTask(controller, seekBar.getProgress()));
        }
    }

    /**
     * Keeps the carousel from taking a drag on the bar; a drag that is mostly vertical is a false
     * seek, which ends without seeking.
     */
    public static final class SeekTouchListener implements View.OnTouchListener {
        public final MediaSessionController controller;
        public final SeekBar seekBar;
        public final int touchSlop;
        public float downX;
        public float downY;

        public SeekTouchListener(MediaSessionController controller, SeekBar seekBar) {
            this.controller = controller;
            this.seekBar = seekBar;
            this.touchSlop = ViewConfiguration.get(seekBar.getContext()).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    seekBar.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    if (dy > touchSlop && dy > dx) {
                        controller.isFalseSeek = true;
                        seekBar.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                default:
                    break;
            }
            // A session that cannot seek keeps the bar from moving.
            return !controller.progress.seekAvailable;
        }
    }
}
