package com.welvelia.shades.media;

/**
 * Asks the session whether it plays, off the main thread, then adds the new player: first when it
 * plays, last when not.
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
        boolean playing = player.isPlaying();
        controller.mainHandler.post(new ViewInsertTask(controller, playing, player));
    }
}
