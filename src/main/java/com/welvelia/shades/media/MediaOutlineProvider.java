package com.welvelia.shades.media;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips the scroller to a rounded rectangle with the players' corner radius.
 */
public final class MediaOutlineProvider extends ViewOutlineProvider {
    public final MediaPageController controller;

    public MediaOutlineProvider(MediaPageController controller) {
        this.controller = controller;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), controller.cornerRadius);
    }
}
