/*
 * When run, animates the scrim to full opacity if visible is set, or otherwise back to its
 * baseAlpha, the resting level taken from preferences.
 */
package com.welvelia.shades.stack;

public final class ScrimAlphaRunnable implements Runnable {
    public final ScrimController scrim;
    public final boolean visible;
    
    public ScrimAlphaRunnable(ScrimController scrim, boolean visible) {
        this.scrim = scrim;
        this.visible = visible;
    }
    
    @Override
    public final void run() {
        ScrimController scrim = this.scrim;
        if (this.visible) {
            scrim.animateTo(1.0F);
        } else {
            scrim.animateTo(scrim.baseAlpha);
        }
        
    }
}
