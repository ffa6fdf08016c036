/*
 * Keeps the active media controllers keyed by package name, rebuilding the map in place under the
 * map's own lock, which readers such as MediaDataLoadTask also take.
 */
package com.welvelia.shades.media;

import android.media.session.MediaController;
import android.util.ArrayMap;

import java.util.List;

public final class MediaControllerCache {
    public final ArrayMap<String, MediaController> controllersByPackage = new ArrayMap<>();

    public final void updateControllers(List<MediaController> list) {
        synchronized (this.controllersByPackage) {
            this.controllersByPackage.clear();
            for (MediaController mediaController : list) {
                // Controllers without a playback state are not kept
                if (mediaController.getPlaybackState() == null) {
                    continue;
                }
                // A later controller from the same package overwrites an earlier one, so each
                // package keeps the last controller in the list that has a playback state.
                this.controllersByPackage.put(mediaController.getPackageName(), mediaController);
            }
        }
    }
}
