/*
 * Runs one of three deferred updates picked by kind, with owner and payload cast to the types that
 * kind needs. Kind 0 moves a media player's view to the front of the carousel, or defers that move
 * by registering MediaSnapAction and setting needsUpdate. Kind 1 hands a new tile list to the
 * customize adapter and records the finished flag. Any other kind ends a dismiss-all on a stack
 * view, either after a delay or at once.
 */
package com.welvelia.shades.media;

import android.view.ViewGroup;

import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.qs.customize.CustomizeTileAdapter;
import com.welvelia.shades.panel.qs.customize.CustomizeTileHost;
import com.welvelia.shades.stack.DismissAllRunnable;
import com.welvelia.shades.stack.DismissibleStackView;
import com.welvelia.shades.util.animation.TransitionLayout;

import java.util.ArrayList;

public final class MediaUpdateTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final boolean flag;

    /**
     * Fixes kind 1; the general constructor lets callers pick 0 or the default branch.
     */
    public MediaUpdateTask(CustomizeTileHost host, ArrayList tiles, boolean flag) {
        this.kind = 1;
        this.owner = host;
        this.payload = tiles;
        this.flag = flag;
    }

    public MediaUpdateTask(Object owner, boolean flag, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object owner = this.owner;
        Object payload = this.payload;
        boolean flag = this.flag;
        switch (kind) {
            case 0:
                MediaCarouselController mediaCarouselController = (MediaCarouselController) owner;
                MediaPlaybackManager mediaControlHolder = (MediaPlaybackManager) payload;
                // For kind 0, a false flag means nothing is done.
                if (!flag) {
                    return;
                }
                DismissibleStackView stackScrollLayout = mediaCarouselController.stackScrollLayout;
                MediaViewHolder mediaViewHolder = mediaControlHolder.deviceManager;
                TransitionLayout transitionLayout = mediaViewHolder != null ? mediaViewHolder.player : null;
                ViewGroup viewGroup = mediaCarouselController.mediaContent;
                // A player already at index 0 stays put; indexOfChild returns -1 for a view not in
                // mediaContent, which also takes the move path.
                if (viewGroup.indexOfChild(transitionLayout) != 0) {
                    // Moving the player to the front waits for the next stack change
                    if (stackScrollLayout != null && !stackScrollLayout.receivedDownJustBeforeAnimating || !mediaCarouselController.enabled) {
                        if (stackScrollLayout != null) {
                            ArrayList<DismissibleStackView.StackChangeListener> changeListeners = stackScrollLayout.changeListeners;
                            MediaCarouselController.MediaSnapAction mediaSnapAction = mediaCarouselController.snapAction;
                            // The contains check keeps the snap action registered only once
                            // however many moves are deferred.
                            if (!changeListeners.contains(mediaSnapAction)) {
                                changeListeners.add(mediaSnapAction);
                            }
                        }
                        mediaCarouselController.needsUpdate = true;
                        return;
                    }
                    MediaViewHolder mediaViewHolder2 = mediaControlHolder.deviceManager;
                    // The view is removed before being added at index 0, because a view that still
                    // has a parent cannot be added again.
                    viewGroup.removeView(mediaViewHolder2 != null ? mediaViewHolder2.player : null);
                    MediaViewHolder mediaViewHolder3 = mediaControlHolder.deviceManager;
                    viewGroup.addView(mediaViewHolder3 != null ? mediaViewHolder3.player : null, 0);
                    return;
                }
                return;
            case 1:
                CustomizeTileHost customizeTileHost = (CustomizeTileHost) owner;
                ArrayList tiles = (ArrayList) payload;
                CustomizeTileAdapter customizeTileAdapter = customizeTileHost.adapter;
                customizeTileAdapter.tiles = tiles;
                customizeTileAdapter.updateTiles();
                customizeTileHost.finished = flag;
                return;
            default:
                DismissibleStackView dismissibleStackView = (DismissibleStackView) owner;
                Runnable runnable = (Runnable) payload;
                // With flag set, DismissAllRunnable is posted after 400 ms and the panel is told
                // everything was dismissed; otherwise the in-progress state is cleared and the
                // payload runs now.
                if (flag) {
                    dismissibleStackView.postDelayed(new DismissAllRunnable(dismissibleStackView, runnable), 400L);
                    NotificationPanel.onAllDismissed();
                    return;
                }
                dismissibleStackView.setDismissAllInProgress(false);
                runnable.run();
                return;
        }
    }
}
