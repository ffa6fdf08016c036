package com.welvelia.shades.stack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims what lies behind the panel: an optional blurred bitmap drawn at blurAlpha, then the scrim
 * colour, both scaled by viewAlpha.
 */
public class ScrimView extends View {
    public int scrimColor;
    public float viewAlpha = 1f;
    public Bitmap blurBitmap;
    public boolean hasBlur;
    public int blurAlpha = 255;
    public int blurWidth = -1;
    public int blurHeight = -1;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Rect dst = new Rect();

    public ScrimView(Context context) {
        this(context, null);
    }

    public ScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrimColor(int color) {
        if (scrimColor != color) {
            scrimColor = color;
            invalidate();
        }
    }

    public void setBlurAlpha(int alpha) {
        blurAlpha = alpha;
        invalidate();
    }

    public void setHasBlur(boolean hasBlur) {
        this.hasBlur = hasBlur;
        invalidate();
    }

    /**
     * The bitmap is stretched over width x height (the screen); -1 keeps the view's own size.
     */
    public void setBlurBitmap(Bitmap bitmap, int width, int height, boolean invalidate) {
        blurBitmap = bitmap;
        blurWidth = width;
        blurHeight = height;
        if (invalidate) invalidate();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasBlur && blurBitmap != null && !blurBitmap.isRecycled()) {
            dst.set(0, 0, blurWidth > 0 ? blurWidth : getWidth(), blurHeight > 0 ? blurHeight : getHeight());
            paint.setAlpha((int) (blurAlpha * viewAlpha));
            canvas.drawBitmap(blurBitmap, null, dst, paint);
        }
        int alpha = (int) (((scrimColor >>> 24) & 0xff) * viewAlpha);
        if (alpha > 0) {
            canvas.drawColor((scrimColor & 0xffffff) | (alpha << 24));
        }
    }
}
