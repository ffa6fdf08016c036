/*
 * Draws a level indicator: a rounded body with a narrower tab on top, filled from the bottom in
 * proportion to a level out of 100. The fill is coloured by level thresholds read from resources.
 * setProgress, setIndeterminate and setHighlighted store level, checked and active and post a
 * redraw. setBounds refreshes the band size and label metrics through updateMetrics, and draw
 * rebuilds all geometry from those values each time. In the checked or active state, a checkPath
 * or expandPath shape is drawn over the body or cut out of it, and low levels with neither state
 * show a "!" label.
 */
package app.shades.listeners;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import app.widget.IndicatorView;

/**
 * The rectangles and paths are scratch state reused across draw calls; thumbRect is reset at the
 * start of each draw and changed during it.
 */
public class ToggleThumbDrawable extends Drawable implements IndicatorView {
    /**
     * Set by setHighlighted. When true and not checked, the expandPath shape is cut from the body,
     * and the level colour is dropped if allowTint is set.
     */
    public boolean active;
    public final boolean allowTint;
    public int bandHeight;
    public int bandWidth;
    /**
     * Set by setIndeterminate. When true, the fill colour is 0 and the checkPath shape is either
     * drawn or cut out, depending on the fill height.
     */
    public boolean checked;
    public final int defaultColor;
    /**
     * Interleaved pairs: even indices hold level thresholds, and odd indices hold the colour used
     * for levels up to that threshold.
     */
    public final int[] levelColors;
    public final int intrinsicWidth;
    public final int intrinsicHeight;
    public final Path checkPath;
    /**
     * x,y pairs scaled to 0..1 by loadNormalizedStops, then mapped into checkRect to build
     * checkPath.
     */
    public final float[] checkStops;
    public final Path expandPath;
    public final float[] expandStops;
    public final Paint fillPaint;
    public final Paint iconPaint;
    /**
     * Copied from iconPaint before any colour filter is set. setColorFilter and setTintList leave
     * it unchanged, so the expandPath shape keeps its own colour.
     */
    public final Paint iconPaintCopy;
    public final String label;
    public final int labelThreshold;
    /**
     * Stays -1 until setProgress is called, and draw paints nothing while it is -1; other values
     * are divided by 100 to get the fill fraction.
     */
    public int level;
    public final Path fillPath;
    public final Path cutPath;
    public final Rect padRect;
    /**
     * Height of the top tab as a fraction of the body width.
     */
    public final float trackRatio;
    public final Paint trackPaint;
    public final RectF thumbRect;
    public final RectF trackRect;
    public final RectF checkRect;
    public final RectF expandRect;
    public final Paint textPaint;
    public float textAscent;

    public ToggleThumbDrawable(Context context) {
        this.level = -1;
        this.padRect = new Rect();
        this.thumbRect = new RectF();
        this.trackRect = new RectF();
        this.checkRect = new RectF();
        this.checkPath = new Path();
        this.expandRect = new RectF();
        this.expandPath = new Path();
        this.fillPath = new Path();
        this.cutPath = new Path();
        this.allowTint = true;
        this.defaultColor = -1;
        Path thumbPath = new Path();
        Resources res = context.getResources();
        TypedArray array = res.obtainTypedArray(2130903043);
        TypedArray array2 = res.obtainTypedArray(2130903044);
        // Both typed arrays are read with the same index, so the colour array must be at least as
        // long as the threshold array.
        int stops = array.length();
        this.levelColors = new int[stops * 2];
        for (int i = 0; i < stops; i++) {
            this.levelColors[i * 2] = array.getInt(i, 0);
            this.levelColors[(i * 2) + 1] = array2.getColor(i, 0);
        }
        array.recycle();
        array2.recycle();
        this.label = "!";
        this.labelThreshold = 20;
        this.trackRatio = 0.23f;
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackPaint.setColor(context.getResources().getColor(2131099716));
        this.trackPaint.setDither(true);
        this.trackPaint.setStrokeWidth(0.0f);
        this.trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setDither(true);
        this.fillPaint.setStrokeWidth(0.0f);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create("sans-serif-condensed", 1));
        paint.setTextAlign(Paint.Align.CENTER);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTypeface(Typeface.create("sans-serif", 1));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // The label takes the first threshold's colour; with an empty threshold array it keeps the
        // paint's default colour.
        if (this.levelColors.length > 1) {
            this.textPaint.setColor(this.levelColors[1]);
        }
        this.iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.iconPaint.setColor(-1);
        // The check and expand shapes are loaded once as normalized points and scaled into their
        // rectangles at draw time.
        this.checkStops = loadNormalizedStops(2130903042, res);
        this.iconPaintCopy = new Paint(this.iconPaint);
        this.expandStops = loadNormalizedStops(2130903045, res);
        this.intrinsicWidth = context.getResources().getDimensionPixelSize(2131166227);
        this.intrinsicHeight = context.getResources().getDimensionPixelSize(2131166226);
    }

    @Override
    public void setProgress(int progress) {
        // Any int is stored; passing -1 hides the indicator again.
        this.level = progress;
        rescheduleRedraw();
    }

    @Override
    public void setIndeterminate(boolean h) {
        this.checked = h;
        rescheduleRedraw();
    }

    @Override
    public void setHighlighted(boolean h) {
        this.active = h;
        rescheduleRedraw();
    }

    @Override
    public boolean getPadding(Rect padding) {
        // An all-zero padRect counts as no padding and defers to Drawable's default. Any non-zero
        // side makes the drawable report padRect and return true.
        if (this.padRect.left == 0 && this.padRect.top == 0 && this.padRect.right == 0 && this.padRect.bottom == 0) {
            return super.getPadding(padding);
        }
        padding.set(this.padRect);
        return true;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Band size and text metrics depend on the bounds, so they are refreshed on each bounds
        // change rather than in draw.
        updateMetrics();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.trackPaint.setColorFilter(colorFilter);
        this.fillPaint.setColorFilter(colorFilter);
        this.iconPaint.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        // Only the tint's default colour is used. SRC_IN keeps each paint's coverage but gives it
        // that colour, and this replaces any filter set through setColorFilter.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(tint.getDefaultColor(), PorterDuff.Mode.SRC_IN);
        this.trackPaint.setColorFilter(colorFilter);
        this.fillPaint.setColorFilter(colorFilter);
        this.iconPaint.setColorFilter(colorFilter);
    }

    /**
     * Body width as a fraction of the band height; it is overridable, and draw reads it on every
     * frame.
     */
    public float getThumbRatio() {
        return 0.58f;
    }

    @Override
    public void applyMargins(LinearLayout.LayoutParams left, Context context) {
        // Sets only the bottom margin, one pixel more than the dimension, and zeroes the other
        // three.
        int indicatorBottomMargin = context.getResources().getDimensionPixelSize(2131166176) + 1;
        left.setMargins(0, 0, 0, indicatorBottomMargin);
    }

    @Override
    public void draw(Canvas canvas) {
        float labelRatio;
        float threshold;
        int fillColor;
        int level = this.level;
        Rect bounds = getBounds();
        // Nothing is drawn until setProgress supplies a level other than -1.
        if (level != -1) {
            float levelRatio = level / 100.0f;
            int bandH = this.bandHeight;
            int bandW = this.bandWidth;
            float thumbRatio = getThumbRatio();
            // Example with bandHeight 40 and bandWidth 30: body width (int)(40*0.58) = 23, spare
            // width 7, so xSplit is 3; tab height is round(0.23*23) = 5.
            int thumbLineWidth = (int) (bandH * thumbRatio);
            int totalPad = bandW - thumbLineWidth;
            int xSplit = totalPad / 2;
            float trackLineHeight = Math.round(this.trackRatio * thumbLineWidth);
            int thumbLineLeft = this.padRect.left + bounds.left;
            // The body sits on the bottom padding edge and spans the full band height before the
            // tab is taken off its top.
            int thumbLineTop = ((bounds.bottom - this.padRect.bottom) - bandH) + 0;
            this.thumbRect.set(thumbLineLeft, thumbLineTop, thumbLineLeft + thumbLineWidth, thumbLineTop + bandH);
            this.thumbRect.offset(xSplit, 0.0f);
            // The tab is the body's top strip, narrowed on each side by round(28%) of the body
            // width; with width 23 that is 6 per side, leaving 11 px.
            this.trackRect.set(this.thumbRect.left + Math.round(thumbLineWidth * 0.28f), this.thumbRect.top, this.thumbRect.right - Math.round(thumbLineWidth * 0.28f), this.thumbRect.top + trackLineHeight);
            // The body then starts below the tab, so the two stack without overlap inside
            // bandHeight.
            this.thumbRect.top += trackLineHeight;
            // Level colours apply only when the drawable is not checked, and not both active and
            // tintable; otherwise fillColor stays 0.
            if (!this.checked && (!this.active || !this.allowTint)) {
                int i = 0;
                fillColor = 0;
                // Takes the colour of the first pair whose threshold is at least the level, except
                // that matching the last pair gives defaultColor. A level above every threshold
                // keeps the last pair's colour. With pairs (15,A) and (100,B), level 10 gives A,
                // 50 gives defaultColor and 150 gives B.
                while (true) {
                    if (i >= this.levelColors.length) {
                        break;
                    }
                    int stopLevel = this.levelColors[i];
                    int stopColor = this.levelColors[i + 1];
                    fillColor = stopColor;
                    if (level <= stopLevel) {
                        if (i == this.levelColors.length - 2) {
                            fillColor = this.defaultColor;
                        }
                        break;
                    }
                    i += 2;
                }
            } else {
                fillColor = 0;
            }
            this.fillPaint.setColor(fillColor);
            float fillThreshold = this.labelThreshold;
            // Levels of 96 and up count as full and also fill the tab. Levels at or below
            // labelThreshold (20) get no fill, and the rest fill level/100 of the body.
            if (level >= 96) {
                labelRatio = 1.0f;
            } else {
                labelRatio = level <= fillThreshold ? 0.0f : levelRatio;
            }
            if (labelRatio == 1.0f) {
                threshold = this.trackRect.top;
            } else {
                // threshold is the y of the fill's top edge; with body top 5, height 35 and level
                // 50 it is 5 + 0.5*35 = 22.5.
                threshold = ((1.0f - labelRatio) * this.thumbRect.height()) + this.thumbRect.top;
            }
            this.fillPath.reset();
            this.cutPath.reset();
            // The corner radius is about 5.9% of the combined tab and body height.
            float cornerRadius = (trackLineHeight + this.thumbRect.height()) * 0.05882353f;
            // WINDING fill merges the rounded body and the tab into one solid shape.
            this.fillPath.setFillType(Path.FillType.WINDING);
            this.fillPath.addRoundRect(this.thumbRect, cornerRadius, cornerRadius, Path.Direction.CW);
            this.fillPath.addRect(this.trackRect, Path.Direction.CW);
            this.cutPath.addRoundRect(this.thumbRect, cornerRadius, cornerRadius, Path.Direction.CW);
            Path cut = new Path();
            cut.addRect(this.trackRect, Path.Direction.CW);
            this.cutPath.op(cut, Path.Op.XOR);
            if (this.checked) {
                // checkRect is inset from the body by a quarter of its width on each side, shifted
                // right by 1 px, by a sixth of its height at the top and by a tenth at the bottom.
                float l = this.thumbRect.left + (this.thumbRect.width() / 4.0f) + 1.0f;
                float t = this.thumbRect.top + (this.thumbRect.height() / 6.0f);
                float r = (this.thumbRect.right - (this.thumbRect.width() / 4.0f)) + 1.0f;
                float b = this.thumbRect.bottom - (this.thumbRect.height() / 10.0f);
                // checkPath is rebuilt only when its rectangle moved, so a steady size reuses the
                // cached path; the final lineTo returns to the first point.
                if (this.checkRect.left != l || this.checkRect.top != t || this.checkRect.right != r || this.checkRect.bottom != b) {
                    this.checkRect.set(l, t, r, b);
                    this.checkPath.reset();
                    this.checkPath.moveTo(this.checkRect.left + (this.checkStops[0] * this.checkRect.width()), this.checkRect.top + (this.checkStops[1] * this.checkRect.height()));
                    for (int i2 = 2; i2 < this.checkStops.length; i2 += 2) {
                        this.checkPath.lineTo(this.checkRect.left + (this.checkStops[i2] * this.checkRect.width()), this.checkRect.top + (this.checkStops[i2 + 1] * this.checkRect.height()));
                    }
                    this.checkPath.lineTo(this.checkRect.left + (this.checkStops[0] * this.checkRect.width()), this.checkRect.top + (this.checkStops[1] * this.checkRect.height()));
                }
                // The clamped value is the fraction of checkRect covered by the fill, measured
                // from its bottom. At 30% or less the shape is drawn with iconPaint; above that it
                // is cut from the body, so the fill shows it as a hole.
                if (Math.min(Math.max((this.checkRect.bottom - threshold) / (this.checkRect.bottom - this.checkRect.top), 0.0f), 1.0f) <= 0.3f) {
                    canvas.drawPath(this.checkPath, this.iconPaint);
                } else {
                    this.fillPath.op(this.checkPath, Path.Op.DIFFERENCE);
                }
            } else if (this.active) {
                // expandRect is a square two thirds of the body width, centred in the body; its
                // path is cached the same way as checkPath.
                float s = this.thumbRect.width() * 2.0f / 3.0f;
                float l2 = this.thumbRect.left + ((this.thumbRect.width() - s) / 2.0f);
                float t2 = this.thumbRect.top + ((this.thumbRect.height() - s) / 2.0f);
                float r2 = this.thumbRect.right - ((this.thumbRect.width() - s) / 2.0f);
                float b2 = this.thumbRect.bottom - ((this.thumbRect.height() - s) / 2.0f);
                if (this.expandRect.left != l2 || this.expandRect.top != t2 || this.expandRect.right != r2 || this.expandRect.bottom != b2) {
                    this.expandRect.set(l2, t2, r2, b2);
                    this.expandPath.reset();
                    this.expandPath.moveTo(this.expandRect.left + (this.expandStops[0] * this.expandRect.width()), this.expandRect.top + (this.expandStops[1] * this.expandRect.height()));
                    for (int i3 = 2; i3 < this.expandStops.length; i3 += 2) {
                        this.expandPath.lineTo(this.expandRect.left + (this.expandStops[i3] * this.expandRect.width()), this.expandRect.top + (this.expandStops[i3 + 1] * this.expandRect.height()));
                    }
                    this.expandPath.lineTo(this.expandRect.left + (this.expandStops[0] * this.expandRect.width()), this.expandRect.top + (this.expandStops[1] * this.expandRect.height()));
                }
                // Unlike the check shape, the expand shape is always cut from the body, and it is
                // painted with iconPaintCopy only when allowTint is set.
                this.fillPath.op(this.expandPath, Path.Op.DIFFERENCE);
                if (this.allowTint) {
                    canvas.drawPath(this.expandPath, this.iconPaintCopy);
                }
            }
            // The whole shape is painted with trackPaint first, as the empty background.
            canvas.drawPath(this.fillPath, this.trackPaint);
            // Moving thumbRect's top to threshold and clipping to it lets fillPaint cover only the
            // part below the fill line; the next draw resets thumbRect with set, so the change
            // does not carry over.
            this.thumbRect.top = threshold;
            canvas.save();
            canvas.clipRect(this.thumbRect);
            canvas.drawPath(this.fillPath, this.fillPaint);
            canvas.restore();
            // The label appears only at low levels with neither state set, centred horizontally on
            // the band. Its baseline sits 0.48 of (ascent plus band height) below the band top.
            if (!this.checked && !this.active && level <= fillThreshold) {
                float labelX = thumbLineLeft + (bandW * 0.5f);
                float labelY = thumbLineTop + ((this.textAscent + bandH) * 0.48f);
                canvas.drawText(this.label, labelX, labelY, this.textPaint);
            }
        }
    }

    public final void updateMetrics() {
        Rect bounds = getBounds();
        // The band is the bounds minus padRect on each side.
        this.bandHeight = ((bounds.bottom - this.padRect.bottom) - (bounds.top + this.padRect.top)) + 0;
        this.bandWidth = ((bounds.right - this.padRect.right) - (bounds.left + this.padRect.left)) + 0;
        // Label text is 75% of the band height, and textAscent keeps the positive ascent that draw
        // uses to place the baseline.
        this.textPaint.setTextSize(this.bandHeight * 0.75f);
        Paint.FontMetrics fm = this.textPaint.getFontMetrics();
        this.textAscent = -fm.ascent;
    }

    /**
     * Expects an even-length array of x,y pairs and divides each axis by its own maximum, so the
     * largest value becomes 1; for example, [0,0, 10,20, 5,40] becomes [0,0, 1,0.5, 0.5,1].
     */
    public static float[] loadNormalizedStops(int resId, Resources res) {
        int[] stops = res.getIntArray(resId);
        int maxValueX = 0;
        int maxValueY = 0;
        for (int i = 0; i < stops.length; i += 2) {
            maxValueX = Math.max(maxValueX, stops[i]);
            maxValueY = Math.max(maxValueY, stops[i + 1]);
        }
        float[] normStops = new float[stops.length];
        for (int i2 = 0; i2 < stops.length; i2 += 2) {
            normStops[i2] = (float) stops[i2] / maxValueX;
            normStops[i2 + 1] = (float) stops[i2 + 1] / maxValueY;
        }
        return normStops;
    }

    public final void rescheduleRedraw() {
        // Invalidation goes through scheduleSelf on the drawable's Callback rather than happening
        // inline; without a Callback attached, scheduleSelf does nothing.
        unscheduleSelf(this::invalidateSelf);
        scheduleSelf(this::invalidateSelf, 0L);
    }
}
