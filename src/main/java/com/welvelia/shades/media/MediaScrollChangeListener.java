package com.welvelia.shades.media;

import android.view.View;

/**
 * Turns the scroller's position into a page and the offset into it.
 */
public final class MediaScrollChangeListener implements View.OnScrollChangeListener {
    public final MediaPageController controller;

    public MediaScrollChangeListener(MediaPageController controller) {
        this.controller = controller;
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int width = controller.pageWidth;
        if (width <= 0) {
            return;
        }
        int relativeScrollX = controller.mediaScrollView.getRelativeScrollX();
        MediaPageController.onPageScrolled(controller, relativeScrollX / width, relativeScrollX % width);
    }
}
