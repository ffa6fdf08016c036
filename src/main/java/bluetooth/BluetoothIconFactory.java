package bluetooth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

public final class BluetoothIconFactory {
    /**
     * The device icon with a bar along its bottom edge as long as the battery level; red at 15%
     * and below.
     */
    public static Drawable createBatteryIcon(Context context, int iconRes, int level) {
        Drawable icon = context.getDrawable(iconRes).mutate();
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(level <= 15 ? Color.RED : Color.WHITE);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{icon, bar});
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        int clamped = Math.max(0, Math.min(100, level));
        layers.setLayerInset(1, 0, height - Math.max(height / 8, 1), width - width * clamped / 100, 0);
        return layers;
    }
}
