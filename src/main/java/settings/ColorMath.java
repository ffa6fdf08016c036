package settings;

import android.graphics.Color;

public final class ColorMath {
    public static int alpha(int color) {
        return Color.alpha(color);
    }
}
