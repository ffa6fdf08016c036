package app.settings.backup;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import java.util.List;

public final class DisplayUtils {
    /**
     * Sets outRect to the part of the first cutout rectangle that lies inside the top safe inset.
     * Leaves outRect untouched when there are no bounding rectangles.
     */
    public static void getCutoutBounds(DisplayCutout cutout, Rect outRect) {
        List<Rect> rects = cutout.getBoundingRects();
        if (rects.isEmpty()) {
            return;
        }
        Region region = new Region(rects.get(0));
        region.op(0, 0, Integer.MAX_VALUE, cutout.getSafeInsetTop(), Region.Op.INTERSECT);
        outRect.set(region.getBounds());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            region.recycle();
        }
    }
    /**
     * Returns (left, right) insets for a corner cutout. A cutout touching x = 0 gives (its right
     * edge, 0); one reaching the right edge gives (0, width - left). Example: width 1080 with a
     * cutout from 900 to 1080 gives (0, 180). A centred cutout gives null, and no cutout gives (0,
     * 0).
     */
    public static Pair<Integer, Integer> getCutoutInsets(DisplayCutout cutout, Display display) {
        Rect rect = new Rect();
        getCutoutBounds(cutout, rect);
        if (rect.left <= 0) {
            return new Pair<>(rect.right, 0);
        }
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        return rect.right >= outPoint.x ? new Pair<>(0, outPoint.x - rect.left) : null;
    }
    /**
     * The cast truncates: 3 dp at density 2.625 is 7.875, which becomes 7.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
    public static int getLongerSide(Display display) {
        Point size = new Point();
        display.getRealSize(size);
        return Math.max(size.x, size.y);
    }
    public static int getDisplayWidth(Display display) {
        Point size = new Point();
        display.getRealSize(size);
        return size.x;
    }
    public static int getShorterSide(Context context) {
        Point size = new Point();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return Math.min(size.x, size.y);
    }

    /**
     * Uses the framework status_bar_height, or 24 dp rounded up when it is absent. On Android 11+
     * with a cutout, 30 raw pixels are added. Example: density 3 without the resource gives 72, or
     * 102 with a cutout.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources()
                .getIdentifier("android:dimen/status_bar_height", null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayCutout displayCutout = windowManager.getDefaultDisplay().getCutout();
            if (displayCutout != null && displayCutout.getBoundingRects().size() > 0) {
                statusBarHeight = 30;
            }
        }
        return (resourceId > 0
                ? context.getResources().getDimensionPixelOffset(resourceId)
                : (int) Math.ceil(24 * context.getResources()
                .getDisplayMetrics().density))
                + statusBarHeight;
    }
    public static boolean isNightModeEnabled(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
