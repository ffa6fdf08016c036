package tasks;

import android.view.View;
import android.view.ViewGroup;

import com.welvelia.shades.media.MediaCarouselController;

/**
 * Moves a player to the first page of the carousel.
 */
public final class ViewTask implements Runnable {
    public final MediaCarouselController controller;
    public final View player;

    public ViewTask(MediaCarouselController controller, View player) {
        this.controller = controller;
        this.player = player;
    }

    @Override
    public void run() {
        ViewGroup content = controller.mediaContent;
        if (player == null || content.indexOfChild(player) <= 0) {
            return;
        }
        content.removeView(player);
        content.addView(player, 0);
    }
}
