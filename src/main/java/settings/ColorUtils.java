package settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Colour contrast helpers for the panel's text and icons.
 */
public final class ColorUtils {
    private static ColorUtils instance;

    public static ColorUtils getInstance(Resources res) {
        if (instance == null) {
            instance = new ColorUtils();
        }
        return instance;
    }

    public static double calculateLuminance(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color);
    }

    public static boolean isColorDark(int color) {
        return calculateLuminance(color) < 0.5d;
    }

    public static boolean isLight(int color) {
        return !isColorDark(color);
    }

    public static int getAlpha(int color) {
        return Color.alpha(color);
    }

    /**
     * Lightens the colour until it reaches the contrast ratio against the dark background.
     */
    public static int contrastColorOnDark(int color, int background, double ratio) {
        return findContrastColor(color, background, ratio, Color.WHITE);
    }

    /**
     * Darkens the colour until it reaches the contrast ratio against the light background.
     */
    public static int contrastColorOnLight(int color, int background, double ratio) {
        return findContrastColor(color, background, ratio, Color.BLACK);
    }

    private static int findContrastColor(int color, int background, double ratio, int towards) {
        int opaqueBg = androidx.core.graphics.ColorUtils.setAlphaComponent(background, 255);
        int result = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 255);
        for (int i = 1; i <= 20
                && androidx.core.graphics.ColorUtils.calculateContrast(result, opaqueBg) < ratio; i++) {
            result = androidx.core.graphics.ColorUtils.blendARGB(color | 0xff000000, towards, i / 20f);
        }
        return result;
    }

    /**
     * True when every sampled pixel of the drawable's bitmap has equal red, green and blue.
     */
    public boolean isGrayscale(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) return false;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / 32);
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) == 0) continue;
                if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) return false;
            }
        }
        return true;
    }
}
