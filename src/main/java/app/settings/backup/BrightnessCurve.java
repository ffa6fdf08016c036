package app.settings.backup;

import android.os.Build;


import settings.AppSettings;

public final class BrightnessCurve {
    // Maps a slider position on the gamma curve back to a system brightness value
    public static int scaleBrightness(int val, int minVal, int maxVal) {
        // Must match the API < 30 condition in animateToBrightness.
        if (AppSettings.useLogBrightness && Build.VERSION.SDK_INT < 30) {
            // Slider 0..1023 maps to 0..1; the lower half follows a square curve and the upper
            // half an exponential one. The result spans 0..12 and is divided by 12 before
            // interpolating between minVal and maxVal.
            float domain = ((float) val - 0.0F) / 1023.0F;
            float intermediate;
            if (domain <= 0.5F) {
                float output = domain / 0.5F;
                intermediate = output * output;
            } else {
                intermediate = (float) Math.exp((domain - 0.5599107F) / 0.17883277F) + 0.28466892F;
            }

            val = Math.round(minVal + (maxVal - minVal) * (intermediate / 12.0F));
        }

        return val;
    }
}
