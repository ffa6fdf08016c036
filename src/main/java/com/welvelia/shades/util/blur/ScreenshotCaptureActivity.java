package com.welvelia.shades.util.blur;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import blur.ScreenshotBlur;

/**
 * Transparent activity that asks for the screen-capture permission and hands the result to the
 * screenshot blur waiting for it.
 */
public class ScreenshotCaptureActivity extends Activity {
    public static MediaProjection projection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        try {
            startActivityForResult(manager.createScreenCaptureIntent(), 1);
        } catch (Exception e) {
            deliver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Intent result = new Intent();
            result.putExtra("resultCode", resultCode);
            if (data.getExtras() != null) {
                result.putExtras(data.getExtras());
            }
            deliver(result);
        } else {
            deliver(null);
        }
    }

    private void deliver(Intent result) {
        if (ScreenshotBlur.pendingResult != null) {
            ScreenshotBlur.pendingResult.handleResult(result);
        }
        finish();
    }
}
