/*
 * Common contract for the blur back ends in this package, so callers can switch between them.
 * Attaching a scrim and reacting to a window size change are optional and do nothing by default.
 */
package blur;

import android.view.WindowManager;

import com.welvelia.shades.stack.ScrimView;

public interface BlurController {
    void destroy();
    void reset();
    void setBlurRadius(float radius);
    void setAlpha(float alpha);
    default void attachScrim(ScrimView scrimView) {
    }
    default void updateWindowSize(WindowManager windowManager) {
    }
}
