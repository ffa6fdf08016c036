/*
 * Holds what the media player view uses: the context, an executor, a single background thread, a
 * main-thread Handler, the controller cache, an intent launcher, a MediaConstraintSet and two
 * sizes read at construction. The public controller field starts null. isPlaying queries it, and
 * OutputSwitchClickListener reads its session token together with the launcher.
 */
package com.welvelia.shades.media;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.welvelia.shades.R;

import app.settings.backup.MainThreadExecutor;
import app.shades.listeners.IntentLauncher;
import settings.AppSettings;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaPlaybackManager {

    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context context;
    public final MediaSessionController mediaDataCallbacks;
    public final MediaControllerCache controllerCache;
    public final MediaConstraintSet mediaDeviceHelper;
    public final IntentLauncher mediaSessionManager;
    public final Executor executor;
    public final int artworkSize;
    public final int minHeight;
    public MediaButtonListener pendingResume;
    public MediaController controller;
    public MediaViewHolder deviceManager;

    public MediaPlaybackManager(Context context, MainThreadExecutor mainThreadExecutor, IntentLauncher listenerRegistry, MediaSessionController mediaSessionController, MediaControllerCache mediaControllerHelper) {
        this.context = context;
        executor = mainThreadExecutor;
        mediaSessionManager = listenerRegistry;
        mediaDataCallbacks = mediaSessionController;
        mediaDeviceHelper = new MediaConstraintSet(context);
        controllerCache = mediaControllerHelper;
        // Reads AppSettings.cornerRadius once, so later changes to that value are not picked up by
        // this instance.
        minHeight = AppSettings.cornerRadius;
        artworkSize = context.getResources().getDimensionPixelSize(R.dimen.remote_input_icon_size);
    }

    /**
     * A hidden view is both GONE and at alpha 0, and a shown one is VISIBLE at alpha 1, so
     * transitions between constraint sets also animate the fade.
     */
    public static void setViewVisibility(ConstraintSet titleCardConstraintset, int viewId, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        float alpha = visible ? 1.0f : 0.0f;
        titleCardConstraintset.setVisibility(viewId, visibility);
        titleCardConstraintset.setAlpha(viewId, alpha);
    }

    /**
     * The fixed view ids of the five action button slots, in slot order.
     */
    public static final int[] actionButtonIds = {R.id.action0, R.id.action1, R.id.action2, R.id.action3, R.id.action4};

    /**
     * Returns false when there is no controller, no playback state, or any state other than
     * STATE_PLAYING; buffering, for example, counts as not playing.
     */
    public final boolean isPlaying() {
        if (controller != null) {
            PlaybackState state = controller.getPlaybackState();
            return state != null && state.getState() == PlaybackState.STATE_PLAYING;
        }
        return false;
    }


}
