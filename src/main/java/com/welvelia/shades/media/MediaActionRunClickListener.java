/*
 * Runs the Runnable of a MediaAction when its view is clicked, and does nothing when the action
 * has none, as with the placeholder action.
 */
package com.welvelia.shades.media;

import android.view.View;

public final class MediaActionRunClickListener implements View.OnClickListener {
    public final MediaAction action;

    public MediaActionRunClickListener(MediaAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Runnable runnable = action.action;
        if (runnable != null) {
            runnable.run();
        }
    }
}
