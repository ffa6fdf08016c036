package com.welvelia.shades.stack;

import android.view.View;

/**
 * The bar of the stack (the shelf with clear-all) and the view that paints its rounded
 * background.
 */
public class StackHeader {
    public final View backgroundView;

    public StackHeader(View backgroundView) {
        this.backgroundView = backgroundView;
    }
}
