package com.welvelia.shades.media;

/**
 * Adds a new player to the carousel on the main thread, once its bind has given it a session:
 * first when the session plays, last when not.
 */
public final class PlayerAddTask implements Runnable {
    public final MediaCarouselController controller;
    public final MediaPlaybackManager player;

    public PlayerAddTask(MediaCarouselController controller, MediaPlaybackManager player) {
        this.controller = controller;
        this.player = player;
    }

    @Override
    public void run() {
        controller.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new ViewInsertTask(controller, player.isPlaying(), player).run();
            }
        });
    }
}
