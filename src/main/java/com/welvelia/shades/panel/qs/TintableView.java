package com.welvelia.shades.panel.qs;

/**
 * A view whose colour is animated as a whole, by ScrimUpdateListener and TintAnimationListener.
 */
public interface TintableView {
    void setTint(int color);
}
