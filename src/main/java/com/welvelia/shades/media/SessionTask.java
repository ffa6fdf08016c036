package com.welvelia.shades.media;

/**
 * Tells a player's seek bar model whether the panel is listening.
 */
public final class SessionTask implements Runnable {
    public final MediaSessionController controller;
    public final boolean listening;

    public SessionTask(MediaSessionController controller, boolean listening) {
        this.controller = controller;
        this.listening = listening;
    }

    @Override
    public void run() {
        controller.setListening(listening);
    }
}
