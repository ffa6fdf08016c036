/*
 * Carries the screen-capture permission result back to a ScreenshotBlur. It copies the result code
 * and extras into that blur's fields, then clears its capturing flag and the static pending slot
 * so a later capture can start again.
 */
package blur;

import android.content.Intent;

public final class ProjectionResultHolder {

    public final ScreenshotBlur projection;

    public ProjectionResultHolder(ScreenshotBlur projection) {
        this.projection = projection;
    }

    public final void handleResult(Intent data) {
        if (data != null) {
            // -1 is stored when the extra is absent.
            projection.resultCode = data.getIntExtra("resultCode", -1);
            projection.resultData = new Intent();
            if (data.getExtras() != null) {
                projection.resultData.putExtras(data.getExtras());
            }
        }

        projection.capturing = false;
        ScreenshotBlur.pendingResult = null;
    }
}
