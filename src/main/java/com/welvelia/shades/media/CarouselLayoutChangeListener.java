package com.welvelia.shades.media;

import android.view.View;

import java.util.Collection;

/**
 * When the carousel's width changes, every player is laid out again for the new width, and a page
 * becomes one player plus the space after it.
 */
public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {
    public final MediaCarouselController carousel;

    public CarouselLayoutChangeListener(MediaCarouselController carousel) {
        this.carousel = carousel;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MediaPageController pageController = carousel.pageController;
        int width = pageController.mediaScrollView.getWidth();
        if (width <= 0 || width == carousel.startState) {
            return;
        }
        carousel.startState = width;
        pageController.pageWidth = width + view.getResources().getDimensionPixelSize(2131166186);
        for (MediaPlaybackManager player : (Collection<MediaPlaybackManager>) carousel.mediaPlayers.values()) {
            MediaConstraintSet constraintSet = player.mediaDeviceHelper;
            constraintSet.applyTransition(width, carousel.stateProgress, carousel.endState, carousel.desiredState);
        }
        pageController.updatePlayerSpacing();
    }
}
