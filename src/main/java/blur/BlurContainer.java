/*
 * Frame layout that positions its three child views by hand: the center view is centered
 * horizontally at the top, and the two side views are pinned to the left and right edges at bar
 * height. Each layout pass also recomputes tileCount and overlapScale from the current size, and
 * RevealAnimatorListener reads overlapScale later.
 */
package blur;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class BlurContainer extends FrameLayout {

    public View centerView;
    public View leftView;
    public View rightView;

    public int barHeight;
    public int sideWidth;
    public int centerWidth;
    public int centerHeight;
    public int tileCount;
    public int overlapScale;

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // center the center view horizontally, side views at both edges
        final int width = right - left;
        final int centerX = width / 2 - centerWidth / 2;
        // centerWidth and barHeight must be non-zero before the first layout, or these integer
        // divisions throw. A width of 1080 with centerWidth 200 gives 1080 / 200 = 5, plus 4 = 9.
        tileCount = width / centerWidth + 4;
        // Integer division happens before doubling: a 1000 px tall container with a 300 px bar
        // gives 1000 / 300 = 3, times 2 = 6.
        overlapScale = (bottom - top) / barHeight * 2;

        centerView.layout(centerX, 0, centerX + centerWidth, centerHeight);
        leftView.layout(0, 0, sideWidth, barHeight);
        rightView.layout(width - sideWidth, 0, width, barHeight);
    }

    public BlurContainer(Context context) {
        super(context);
    }
}
