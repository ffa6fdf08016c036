/*
 * Runnable that holds three untyped arguments and a mode selecting what run does. Only mode 0 has
 * behavior; every other mode returns at once. Mode 0 expects a MediaCarouselController, a
 * MediaPlaybackManager and a TransitionLayout, in that order. When playback is active and the
 * layout is not the carousel's first child, it posts a ViewTask for that layout to the
 * controller's main handler.
 */
package com.welvelia.shades.media;

import com.welvelia.shades.util.animation.TransitionLayout;
import android.util.Log;

import tasks.ViewTask;

public final class QueuedAction implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public QueuedAction(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (mode) {
            case 0:
                MediaCarouselController mediaCarouselController = (MediaCarouselController) this.first;
                MediaPlaybackManager mediaPlaybackManager = (MediaPlaybackManager) this.second;
                TransitionLayout transitionLayout = (TransitionLayout) this.third;
                // Throws NullPointerException here if the controller is null.
                mediaCarouselController.getClass();
                try {
                    // Failures in the check or the post are logged and dropped. The casts above
                    // run outside the try, so wrong argument types still throw.
                    if (mediaPlaybackManager.isPlaying() && mediaCarouselController.mediaContent.indexOfChild(transitionLayout) != 0) {
                        mediaCarouselController.mainHandler.post(new ViewTask(mediaCarouselController, transitionLayout));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("MediaCarousel", "reorder failed", e);
                    return;
                }

            default:
                return;

        }
    }
}
