/*
 * Gives the shadow a rectangle as wide as the FakeShadowView and as tall as its shadowView child,
 * using the view's outlineAlpha.
 */
package com.welvelia.shades.stack;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class ShadowOutlineProvider extends ViewOutlineProvider {
    public ShadowOutlineProvider(FakeShadowView view) {
        this.view = view;
    }

    public final FakeShadowView view;

    @Override
    public void getOutline(View view, Outline outline) {
        // Uses the stored view rather than the parameter, so sizes come from that view even if the
        // provider is set on another one.
        FakeShadowView owner = this.view;
        outline.setRect(0, 0, owner.getWidth(), owner.shadowView.getHeight());
        outline.setAlpha(owner.outlineAlpha);
    }
}
