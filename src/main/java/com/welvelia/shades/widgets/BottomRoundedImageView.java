package com.welvelia.shades.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An image clipped to a rectangle whose bottom corners are rounded.
 */
public class BottomRoundedImageView extends ImageView {
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();
    public final float[] radii = new float[8];

    public BottomRoundedImageView(Context context) {
        super(context);
    }

    public void setBottomRoundness(float radius) {
        for (int i = 4; i < 8; i++) {
            radii[i] = radius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
