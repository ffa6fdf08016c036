/*
 * Drives blur through the window's own layout params rather than bitmaps, using vendor hooks found
 * by reflection. Mode 1 sets an extension flag once at construction, then uses dim-behind with a
 * dimAmount scaled from alpha. Mode 2 writes the alpha into a blurRatio field and sets
 * blur-behind, and mode 0 only pushes the layout. Each setAlpha applies the params with
 * updateViewLayout, and alpha 0 clears the flags through reset.
 */
package blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.view.View;
import android.view.WindowManager;

import com.welvelia.shades.panel.StatusBarWindowView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.settings.backup.AppUtils;

public final class WindowBlur implements BlurController {

    // modes: 1 = Samsung dim blur, 2 = MIUI blur ratio, 0 = none, -1 = no window
    public final int blurMode;

    /**
     * The blurRatio field, found only in mode 2. It is null otherwise or when the lookup fails;
     * setAlpha then still sets blur-behind, but writing the ratio throws and is ignored.
     */
    public final Field blurField;
    public WindowManager.LayoutParams layoutParams;
    public View targetView;
    public WindowManager windowManager;

    /**
     * Set by setBlurRadius and multiplied with alpha in setAlpha.
     */
    public float dimScale = 1;

    public WindowBlur(StatusBarWindowView windowView, WindowManager.LayoutParams params, int mode) {
        if (windowView != null) {
            windowManager = (WindowManager) windowView.getContext().getSystemService(Context.WINDOW_SERVICE);
            targetView = windowView;
            layoutParams = params;

            blurMode = mode;
            Field field = null;
            // The extension flag is applied to the params once here and removed by destroy;
            // setAlpha only toggles dim-behind.
            if (blurMode == 1) {
                applySamsungFlag(params, true);
            } else if (blurMode == 2) {
                try {
                    final Field blurRatioField = WindowManager.LayoutParams.class.getField("blurRatio");
                    blurRatioField.setAccessible(true);
                    field = blurRatioField;
                } catch (Throwable ignored) { }
            }
            blurField = field;
        } else {
            this.blurMode = -1;
            this.blurField = null;
            layoutParams = null;
            targetView = null;
        }
    }

    @SuppressLint("PrivateApi")
    public static void applySamsungFlag(WindowManager.LayoutParams params, boolean apply) {
        if (params == null) {
            return;
        }
        final int SEM_BLUR = 0x0040;
        if (apply) {
            // The SEM_INT field on Build.VERSION decides the route: when it is present, the flag
            // goes through semAddExtensionFlags, and otherwise it is OR-ed straight into the
            // samsungFlags field.
            try {
                Build.VERSION.class.getField("SEM_INT");
            } catch (Throwable e) {
                // can't find API
                try {
                    final Field field = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                    field.setInt(params, field.getInt(params) | SEM_BLUR);
                } catch (Exception ignored) { }
                return;
            }
            try {
                final Method method = WindowManager.LayoutParams.class.getDeclaredMethod("semAddExtensionFlags", int.class);
                method.invoke(params, SEM_BLUR);
            } catch (Exception ignored) { }
        } else {
            try {
                Build.VERSION.class.getField("SEM_INT");
            } catch (Throwable e) {
                // can't find API
                try {
                    final Field field = WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
                    // Clears only the blur bit and keeps the other bits, so flags of 0x0041 become
                    // 0x0001.
                    field.setInt(params, field.getInt(params) & ~SEM_BLUR);
                } catch (Exception ignored) { }
                return;
            }
            try {
                final Method method = WindowManager.LayoutParams.class.getDeclaredMethod("semClearExtensionFlags", int.class);
                method.invoke(params, SEM_BLUR);
            } catch (Exception ignored) { }
        }
    }

    /**
     * Mode 1 is chosen only when AppUtils.isSamsungDevice() holds and the model starts with SM-G
     * or SM-N. Mode 2 is chosen only when ro.miui.ui.version.name is non-empty and blurRatio
     * exists, and every other device gets 0.
     */
    public static int detectBlurMode() {
        // detect Samsung device
        if (AppUtils.isSamsungDevice() && (Build.MODEL.startsWith("SM-G") || Build.MODEL.startsWith("SM-N"))) {
            return 1;
        }
        if (!SystemProperties.get("ro.miui.ui.version.name").isEmpty()) {
            // test blur field
            try {
                final Field field = WindowManager.LayoutParams.class.getField("blurRatio");
                field.setAccessible(true);
                // Only proves that the field exists and can be made accessible; the constructor
                // looks it up again.
                return 2;
            } catch (Throwable ignored) { }
        }

        return 0;
    }

    @Override
    public void setAlpha(float alpha) {
        // remove flags
        if (alpha == 0) {
            // reset only clears the flag bits; the layout update below is what applies the change
            // to the window.
            reset();
            // update layout
            try {
                windowManager.updateViewLayout(targetView, layoutParams);
            } catch (Throwable ignored) { }
            return;
        }

        final WindowManager.LayoutParams params = layoutParams;
        if (blurMode == 1) {
            // Dim strength peaks at 0.26 times dimScale: alpha 1 with dimScale 1 gives 0.26, and
            // alpha 0.5 gives 0.13.
            params.dimAmount = alpha * dimScale * 0.26f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else if (blurMode == 2) {
            // xiaomi blur
            try {
                // The blur ratio is alpha times dimScale, with no further scaling.
                blurField.set(params, alpha * dimScale);
            } catch (Throwable ignore) { }
            params.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        }
        // update layout
        try {
            // Any failure while updating the window is ignored.
            windowManager.updateViewLayout(targetView, layoutParams);
        } catch (Throwable ignored) { }
    }

    @Override
    public void setBlurRadius(float radius) {
        // Only stored here; it takes effect on the next setAlpha.
        dimScale = radius;
    }

    @Override
    public void destroy() {
        if (blurMode == 1) {
            // Only mode 1 changed the params at construction, so only it has something to undo.
            // The window layout is not updated here.
            applySamsungFlag(layoutParams, false);
        }
    }

    @Override
    public void reset() {
        // Changes the params in place without updating the window; setAlpha pushes the layout
        // afterwards. In mode 0 nothing changes.
        final WindowManager.LayoutParams params = layoutParams;
        if (blurMode == 1) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else if (blurMode == 2) {
            // xiaomi blur
            params.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        }
    }
}
