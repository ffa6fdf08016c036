/*
 * Wraps a drawable resource and can add an overlay. When overlayVisible is on (settable only while
 * AppSettings.showSignalX is set) and the level is not 20, a corner square is painted with
 * maskPaint in SRC_IN mode inside a saved layer, and a twelve-point path is drawn with
 * progressPaint. onLevelChange adds 10 to levels once level 5 has been seen by any instance. In
 * right-to-left layouts the canvas is mirrored, so icon and overlay both flip. tickRunnable steps
 * frameIndex once a second while posted.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;

import android.graphics.drawable.DrawableWrapper;
import settings.AppSettings;

public final class SpinnerDrawable extends DrawableWrapper
{
    public final int size;
    /**
     * Fractions of the bounds: the first pair is an absolute start point and the other eleven are
     * relative steps scaled by width and height. For 24 px bounds the path starts at (21.9, 17.0).
     */
    public static final float dashPoints[][] = new float[][] {
        {
            0.91249996F, 0.7083333F
        }, {
            -0.045833334F, -0.045833334F
        }, {
            -0.079166666F, 0.079166666F
        }, {
            -0.079166666F, -0.079166666F
        }, {
            -0.045833334F, 0.045833334F
        }, {
            0.079166666F, 0.079166666F
        }, {
            -0.079166666F, 0.079166666F
        }, {
            0.045833334F, 0.045833334F
        }, {
            0.079166666F, -0.079166666F
        }, {
            0.079166666F, 0.079166666F
        }, {
            0.045833334F, -0.045833334F
        }, {
            -0.079166666F, -0.079166666F
        }
    };
    /**
     * Static, so once any instance sees level 5, every instance adds the offset.
     */
    public static boolean levelFiveSeen;
    public final Paint progressPaint = new Paint(1);
    public final Paint maskPaint = new Paint(1);
    public final Path arrowPath = new Path();
    public final Path dashPath;
    public final Handler handler;
    public final boolean rtl;
    public boolean overlayVisible;
    public int frameIndex;
    /**
     * Steps frameIndex 0, 1, 2, 0 and reposts itself every 1000 ms.
     */
    public final Runnable tickRunnable = new Runnable() {

        public final void run()
        {
            if (++frameIndex == 3)
            {
                frameIndex = 0;
            }
            invalidateSelf();
            handler.postDelayed(tickRunnable, 1000L);
        }
    };

    public SpinnerDrawable(Context context)
    {
        super(context.getDrawable(0x7f0801cc));
        new Path();
        dashPath = new Path();
        boolean flag;
        if (context.getResources().getConfiguration().getLayoutDirection() == 1)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        rtl = flag;
        // One dimension serves as both intrinsic width and height.
        size = context.getResources().getDimensionPixelSize(0x7f0703e4);
        maskPaint.setColor(context.getResources().getColor(0x106000d));
        // SRC_IN keeps the mask color only where the layer already has the wrapped drawable's
        // pixels, recoloring that part of the icon.
        maskPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        handler = new Handler();
    }

    public final void draw(Canvas canvas)
    {
        if (overlayVisible)
        {
            // A separate layer makes SRC_IN blend with the wrapped drawable alone, not with
            // whatever the canvas already holds.
            canvas.saveLayer(null, null);
        }
        float f = getBounds().width();
        float f1 = getBounds().height();
        if (rtl)
        {
            canvas.save();
            // Translating by the width and then scaling x by -1 mirrors the drawing about its
            // vertical center line.
            canvas.translate(f, 0.0F);
            canvas.scale(-1F, 1.0F);
        }
        super.draw(canvas);
        if (overlayVisible && getLevel() != 20)
        {
            arrowPath.reset();
            arrowPath.setFillType(android.graphics.Path.FillType.WINDING);
            // For 24 px bounds, the inset is round(2.0) = 2 and the side about 7.9, so the square
            // spans from (14.1, 14.1) to (22, 22). The inset uses the width for both axes.
            float f2 = Math.round(0.083333336F * f);
            float f3 = 0.32916668F * f;
            arrowPath.moveTo(f - f2, f1 - f2);
            arrowPath.rLineTo(-f3, 0.0F);
            arrowPath.rLineTo(0.0F, -f3);
            arrowPath.rLineTo(f3, 0.0F);
            arrowPath.rLineTo(0.0F, f3);
            canvas.drawPath(arrowPath, maskPaint);
            dashPath.reset();
            dashPath.moveTo(dashPoints[0][0] * f, dashPoints[0][1] * f1);
            for (int i = 1; i < 12; i++)
            {
                dashPath.rLineTo(dashPoints[i][0] * f, dashPoints[i][1] * f1);
            }

            canvas.drawPath(dashPath, progressPaint);
        }
        // The mirror save is restored before the layer, the reverse of the order they were pushed.
        if (rtl)
        {
            canvas.restore();
        }
        if (overlayVisible)
        {
            canvas.restore();
        }
    }

    public final int getIntrinsicHeight()
    {
        return size;
    }

    public final int getIntrinsicWidth()
    {
        return size;
    }

    public final void onBoundsChange(Rect rect)
    {
        super.onBoundsChange(rect);
        invalidateSelf();
    }

    /**
     * Level 5 sets the sticky flag. From then on, any level except 20 reaches the wrapped drawable
     * as level + 10, so 3 becomes 13, while 20 passes through unchanged. It always returns true,
     * so a redraw is requested.
     */
    public final boolean onLevelChange(int i)
    {
        boolean flag;
        if (levelFiveSeen | i == 5)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        levelFiveSeen = flag;
        flag = levelFiveSeen;
        byte byte0 = 0;
        if (flag && i != 20)
        {
            byte0 = 10;
        }
        super.onLevelChange(byte0 + i);
        invalidateSelf();
        return true;
    }

    public final void setAlpha(int i)
    {
        super.setAlpha(i);
        // The overlay path fades with the icon; maskPaint keeps its own alpha.
        progressPaint.setAlpha(i);
    }

    public final void setColorFilter(ColorFilter colorfilter)
    {
        super.setColorFilter(colorfilter);
        progressPaint.setColorFilter(colorfilter);
    }

    public final void setOverlayVisible(boolean flag)
    {
        if (AppSettings.showSignalX)
        {
            overlayVisible = flag;
            invalidateSelf();
        }
    }

    /**
     * Only the tint list's default color goes to progressPaint, and the drawable redraws only when
     * that color changed.
     */
    public final void setTintList(ColorStateList colorstatelist)
    {
        super.setTintList(colorstatelist);
        Paint paint = progressPaint;
        int i = paint.getColor();
        paint.setColor(colorstatelist.getDefaultColor());
        if (i != paint.getColor())
        {
            invalidateSelf();
        }
    }

    public final boolean setVisible(boolean flag, boolean flag1)
    {
        return super.setVisible(flag, flag1);
    }
}
