/*
 * Runs one of two deferred actions picked by kind: 0 resets the carousel translation through a
 * StopAllRunnable target, and any other kind refreshes a QsHolder target.
 */
package com.welvelia.shades.media;

import com.welvelia.shades.panel.qs.QsHolder;

public final class MediaDelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public MediaDelayedAction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MediaCarouselController.StopAllRunnable) this.target).carousel.pageController.resetTranslation(true);
                return;
            default:
                ((QsHolder) this.target).refresh();
                return;
        }
    }
}
