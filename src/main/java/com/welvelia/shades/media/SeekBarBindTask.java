package com.welvelia.shades.media;

/**
 * After a bind, points the player's seek bar model at the player's session controller.
 */
public final class SeekBarBindTask implements Runnable {
    public final MediaPlaybackManager player;

    public SeekBarBindTask(MediaPlaybackManager player) {
        this.player = player;
    }

    @Override
    public void run() {
        final MediaSessionController sessionController = player.mediaDataCallbacks;
        final android.media.session.MediaController controller = player.controller;
        sessionController.executor.execute(new Runnable() {
            @Override
            public void run() {
                sessionController.setMediaController(controller);
            }
        });
    }
}
