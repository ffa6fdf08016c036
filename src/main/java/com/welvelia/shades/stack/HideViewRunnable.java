/*
 * When run, makes the stored view INVISIBLE, which keeps its layout space rather than collapsing
 * it as GONE would.
 */
package com.welvelia.shades.stack;

import android.view.View;

public final class HideViewRunnable implements Runnable {
    public final View view;
    
    public HideViewRunnable(View view)  {
        this.view = view;
    }
    
    @Override
    public final void run() {
        this.view.setVisibility(View.INVISIBLE);
    }
}
