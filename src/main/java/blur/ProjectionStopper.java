/*
 * Runnable that stops the media projection held statically by the capture activity, and does
 * nothing when none is set.
 */
package blur;

import android.media.projection.MediaProjection;

import com.welvelia.shades.util.blur.ScreenshotCaptureActivity;

public final class ProjectionStopper implements Runnable {
    @Override
    public final void run() {
        MediaProjection proj = ScreenshotCaptureActivity.projection;
        if (proj != null) {
            proj.stop();
        }
    }
}
