/*
 * Runnable that adds the player view of a playback manager's view holder to the carousel's content
 * container, at the front or at the end depending on the flag captured at construction.
 */
package com.welvelia.shades.media;

import android.view.ViewGroup;

public final class ViewInsertTask implements Runnable {

    public final MediaCarouselController controller;
    public final boolean atStart;
    public final MediaPlaybackManager state;


    public ViewInsertTask(MediaCarouselController controller, boolean atStart, MediaPlaybackManager state) {
        this.controller = controller;
        this.atStart = atStart;
        this.state = state;
    }

    @Override
    public final void run() {
        ViewGroup container = this.controller.mediaContent;
        boolean atStart = this.atStart;
        MediaPlaybackManager state = this.state;

        // atStart inserts at index 0; otherwise the view is appended. state.deviceManager is expected
        // to be set; with none, addView receives null.
        if (atStart) {
            MediaViewHolder holder = state.deviceManager;
            // Index 0 puts the player before all existing children, and each of them moves up by
            // one.
            container.addView(holder != null ? holder.player : null, 0);
        }
        else {
            MediaViewHolder holder = state.deviceManager;
            container.addView(holder != null ? holder.player : null);
        }

    }
}
