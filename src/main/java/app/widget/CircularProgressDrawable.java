/*
 * Draws a circular level indicator: a full track circle, plus an arc from the top that sweeps 3.6
 * degrees per progress point and is colored by the first threshold the level does not exceed.
 * Thresholds and colors come from two parallel typed arrays. While the drawable is indeterminate,
 * an outline built from an integer array of key points is filled inside the ring. The progress,
 * indeterminate and highlighted setters store their state and then call scheduleRedraw. setBounds
 * computes the inner width and size that draw relies on, and nothing is drawn while progress is
 * -1, its initial value.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import app.settings.backup.DisplayUtils;

public final class CircularProgressDrawable extends Drawable implements IndicatorView {
    public final Context context;
    // Normalized x/y key points of the check mark path.
    public final float[] gradientStops;
    /**
     * The inset is subtracted from the bounds in setBounds and added to the arc's left edge in
     * draw; getPadding reports it only when some side is non-zero.
     */
    public final Rect padding;
    public final Paint checkPaint;
    public final Paint progressPaint;
    public final Paint ringPaint;
    /**
     * Stroke paint in the ring color, used for the level arc when the drawable is highlighted but
     * not indeterminate.
     */
    public final Paint strokePaint;
    // Pairs of (level threshold, color).
    public final int[] gradientColors;
    public final Paint textPaint;
    public final Paint trackPaint;
    public final Path path;
    public final RectF arcBounds;
    public final RectF innerBounds;
    /**
     * Arc color while indeterminate or highlighted; -1 as an ARGB int is opaque white.
     */
    public final int highlightColor;
    public boolean indeterminate;
    public int intrinsicHeight;
    public int intrinsicWidth;
    /**
     * Stands in for the last threshold pair's color in draw; setTintList stores the default color
     * of the list it is given here.
     */
    public int tintColor = -1;
    /**
     * -1 makes draw return early; otherwise the value acts as a percentage, since the sweep is
     * progress * 3.6 degrees.
     */
    public int progress = -1;
    public boolean highlighted;
    /**
     * Height inside the padding, recomputed by setBounds; it also sets the text size.
     */
    public int size;
    public int width;

    public CircularProgressDrawable(Context context) {
        this.context = context;
        path = new Path();
        padding = new Rect();
        arcBounds = new RectF();
        innerBounds = new RectF();
        Resources resources = context.getResources();
        // The two arrays are read in step: entry i of the first gives a threshold and entry i of
        // the second its color, stored at gradientColors[2i] and [2i+1], so the colors array needs
        // at least as many entries as the levels array.
        TypedArray levels = resources.obtainTypedArray(2130903043);
        TypedArray colors = resources.obtainTypedArray(2130903044);
        gradientColors = new int[levels.length() * 2];
        int length = levels.length();
        for (int index = 0; index < length; index++) {
            int pos = index * 2;
            gradientColors[pos] = levels.getInt(index, 0);
            // Type 2 is a theme attribute reference.
            if (colors.getType(index) == 2) {
                // A theme attribute is resolved against this context's theme, and the result is 0
                // if the theme does not define it.
                TypedArray styledAttributes = this.context.obtainStyledAttributes(new int[]{colors.getThemeAttributeId(index, 0)});
                int color = styledAttributes.getColor(0, 0);
                styledAttributes.recycle();
                int[] colorTable = gradientColors;
                colorTable[pos + 1] = color;
            } else {
                gradientColors[pos + 1] = colors.getColor(index, 0);
            }
        }
        levels.recycle();
        colors.recycle();
        Paint paint = new Paint(1);
        trackPaint = paint;
        paint.setColor(context.getResources().getColor(2131099716));
        paint.setDither(true);
        Paint paint2 = new Paint(1);
        progressPaint = paint2;
        paint2.setDither(true);
        Paint paint3 = new Paint(1);
        paint3.setTypeface(Typeface.create("sans-serif-condensed", 1));
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3 = new Paint(1);
        paint3.setTypeface(Typeface.create("sans-serif", 1));
        paint3.setTextAlign(Paint.Align.CENTER);
        textPaint = paint3;
        int[] colorPairs = gradientColors;
        // The text color starts as the first pair's color; with no pairs, the Paint keeps its
        // default.
        if (colorPairs.length > 1) {
            int firstColor = colorPairs[1];
            textPaint.setColor(firstColor);
        }
        highlightColor = -1;
        Paint paint4 = new Paint(1);
        checkPaint = paint4;
        paint4.setColor(-1);
        // The key points are x,y pairs, and each coordinate is divided by the largest value on its
        // axis, so the outline lands in 0..1 and fits any box in draw; for example, (0,5),(10,20)
        // become (0,0.25),(1,1). The array needs an even length and a positive maximum on each
        // axis.
        int[] keyPoints = resources.getIntArray(2130903042);
        int maxX = 0;
        int maxY = 0;
        for (int index = 0; index < keyPoints.length; index = index + 2) {
            maxX = Math.max(maxX, keyPoints[index]);
            maxY = Math.max(maxY, keyPoints[index + 1]);
        }
        float[] gradientStops = new float[keyPoints.length];
        for (int index = 0; index < keyPoints.length; index = index + 2) {
            gradientStops[index] = (float) keyPoints[index] / maxX;
            gradientStops[index + 1] = (float) keyPoints[index + 1] / maxY;
        }
        this.gradientStops = gradientStops;
        ringPaint = new Paint(1);
        ringPaint.setColor(context.getResources().getColor(2131099715));
        strokePaint = new Paint(1);
        strokePaint.setColor(ringPaint.getColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        // The default intrinsic size is 14dp wide by 20dp tall.
        intrinsicWidth = DisplayUtils.dpToPx(context, 14);
        intrinsicHeight = DisplayUtils.dpToPx(context, 20);
    }

    @Override
    public final void applyMargins(LinearLayout.LayoutParams layoutParams, Context context) {
        // Top margin of 3dp plus one pixel and end margin of 4dp; the relative setter makes the
        // end side follow layout direction.
        int statusBarBatteryVerticalMarginOffset = DisplayUtils.dpToPx(context, 3) + 1;
        int batteryMargin = DisplayUtils.dpToPx(context, 4);
        layoutParams.setMarginsRelative(0, statusBarBatteryVerticalMarginOffset, batteryMargin, 0);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setProgress(int progress) {
        this.progress = progress;
        scheduleRedraw();
    }

    @Override
    public final void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        scheduleRedraw();
    }

    @Override
    public final void setHighlighted(boolean value) {
        this.highlighted = value;

        // And invalidate the canvas
        scheduleRedraw();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        checkPaint.setColorFilter(colorFilter);
        ringPaint.setColorFilter(colorFilter);
    }

    @Override
    public final void setTintList(ColorStateList colorStateList) {
        // Only the list's default color is kept, so state-specific colors have no effect.
        this.tintColor = colorStateList.getDefaultColor();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // size and width are the bounds minus the padding; for example, a 40px tall bound with
        // zero padding gives size 40 and a text size of 30.
        this.size = (getBounds().bottom - this.padding.bottom) - (getBounds().top + this.padding.top);
        this.width = (getBounds().right - this.padding.right) - (getBounds().left + this.padding.left);
        this.textPaint.setTextSize(this.size * 0.75f);
        // The intrinsic size is reset to 20dp by 14dp whatever the new bounds are.
        this.intrinsicHeight = DisplayUtils.dpToPx(context, 20);
        this.intrinsicWidth = DisplayUtils.dpToPx(context, 14);
    }

    @Override
    public final boolean getPadding(Rect rect) {
        // With an all-zero inset the superclass answer is used; otherwise the inset is copied out
        // and true signals padding.
        if (this.padding.left == 0 &&
                this.padding.top == 0 &&
                this.padding.right == 0 &&
                this.padding.bottom == 0) {
            return super.getPadding(rect);
        }
        rect.set(this.padding);
        return true;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (progress == -1) {
            return;
        }
        int color = 0;
        // The ring fits the smaller of width and size, with a stroke of one 6.5th of that: a 26px
        // box gives a 4px stroke.
        float diameter = Math.min(width, size);
        float strokeWidth = diameter / 6.5f;
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        // The arc box is inset by half the stroke so the stroke's outer edge meets the diameter
        // box; only the horizontal edges are shifted by padding, and the top starts at 0.
        arcBounds.set(
                strokeWidth / 2.0f + this.padding.left,
                strokeWidth / 2.0f,
                this.padding.left + (diameter - (strokeWidth / 2.0f)),
                diameter - (strokeWidth / 2.0f));
        final int level = this.progress;
        if (this.indeterminate || this.highlighted) {
            color = highlightColor;
        } else {
            // Walks the pairs in order and takes the color of the first threshold at or above the
            // level. If the level exceeds every threshold, the last pair's color stays; if there
            // are no pairs, the color stays 0. A match on the last pair uses tintColor instead.
            // For example, with (15,a),(100,b), level 10 gives a and level 50 gives tintColor.
            int index = 0;
            while (true) {
                if (index >= this.gradientColors.length) {
                    break;
                }
                int threshold = gradientColors[index];
                color = gradientColors[index + 1];
                if (level <= threshold) {
                    if (index == gradientColors.length - 2) {
                        color = tintColor;
                    }
                    break;
                } else {
                    index += 2;
                }
            }
        }
        progressPaint.setColor(color);
        if (this.indeterminate) {
            // The outline box is the arc box trimmed unevenly: a third of the width from the left,
            // a quarter from the right, height/3.4 from the top and height/5.6 from the bottom.
            final float fLeft = arcBounds.left + (arcBounds.width() / 3.0f);
            final float fTop = arcBounds.top + (arcBounds.height() / 3.4f);
            final float fRight = arcBounds.right - (arcBounds.width() / 4.0f);
            final float fBottom = arcBounds.bottom - (arcBounds.height() / 5.6f);
            // The path is rebuilt only when this box moves, so frames at unchanged bounds reuse
            // it.
            if (innerBounds.left != fLeft ||
                    innerBounds.top != fTop ||
                    innerBounds.right != fRight ||
                    innerBounds.bottom != fBottom) {
                innerBounds.set(fLeft, fTop, fRight, fBottom);
                path.reset();
                // Each normalized point is scaled into the box, and the closing lineTo back to the
                // first point completes the outline.
                path.moveTo(innerBounds.left + (innerBounds.width() * gradientStops[0]), innerBounds.top + (innerBounds.height() * gradientStops[1]));
                for (int index = 2; index < gradientStops.length; index = index + 2) {
                    path.lineTo(innerBounds.left + (innerBounds.width() * gradientStops[index]), innerBounds.top + (innerBounds.height() * gradientStops[index + 1]));
                }
                path.lineTo(innerBounds.left + (innerBounds.width() * gradientStops[0]), innerBounds.top + (innerBounds.height() * gradientStops[1]));
            }
            canvas.drawPath(path, checkPaint);
        }
        // The track is a full circle starting at the top (270 degrees), and the level arc is drawn
        // over it clockwise: progress 50 sweeps 180 degrees.
        canvas.drawArc(arcBounds, 270.0f, 360.0f, false, trackPaint);
        if (this.progress > 0) {
            // When highlighted and not indeterminate, the arc uses strokePaint in the ring color;
            // otherwise it uses progressPaint with the color chosen above.
            if (this.indeterminate || !this.highlighted) {
                canvas.drawArc(arcBounds, 270.0f, this.progress * 3.6f, false, progressPaint);
            } else {
                canvas.drawArc(arcBounds, 270.0f, this.progress * 3.6f, false, strokePaint);
            }
        }
    }

    /**
     * scheduleSelf goes through the drawable's callback, so without an attached callback nothing
     * redraws.
     */
    public final void scheduleRedraw() {
        unscheduleSelf(new ArcInvalidateTask(this));
        scheduleSelf(new ArcRedrawTask(this), 0L);
    }
}
