/*
 * A thin overlay view placed at a screen edge. It draws a tinted strip with its inner corners
 * rounded and passes touches on to a target view. setTriggerGravity chooses the edge and derives
 * the corner flags that onDraw and setEditMode rely on, so it has to run before them, as
 * loadTriggers does. setExpansion fades the view and slides it out toward its edge. Touch-down can
 * vibrate when setShouldVibrate has turned that on.
 */
package ui.trigger;

import settings.ColorMath;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import app.settings.backup.DisplayUtils;

public final class EdgeTriggerView extends View {
    public int gravity;
    public final Paint strokePaint;
    /**
     * Thickness of the drawn strip. The view itself can be thicker, giving a wider touch area than
     * what is painted.
     */
    public final int edgeInset;
    public int targetClass;
    /**
     * Radius for the rounded inner corners in both onDraw and the edit-mode outline.
     */
    public final int cornerRadius;
    public View targetView;
    public boolean shouldVibrate;
    /**
     * Non-null only after setShouldVibrate(true), which is the only place shouldVibrate is set to
     * true.
     */
    public Vibrator vibrator;
    public final Paint fillPaint;
    public boolean roundTopRight;
    public boolean roundTopLeft;
    public final Path path;
    public boolean roundBottomLeft;
    public boolean roundBottomRight;

    public EdgeTriggerView(Context context) {
        super(context);
        this.targetClass = 0;
        this.path = new Path();
        this.fillPaint = new Paint(1);
        this.strokePaint = new Paint(1);
        this.cornerRadius = DisplayUtils.dpToPx(context, 20);
        this.edgeInset = DisplayUtils.dpToPx(context, 6);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(1442840576);
        this.strokePaint.setStrokeWidth((float) DisplayUtils.dpToPx(context, 1));
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Without a target, touches are consumed and dropped, which is how triggers with a
        // non-zero target class block input.
        if (this.targetView == null) {
            return true;
        }
        // Vibrates for 200 ms at the default amplitude when a gesture starts.
        if (this.shouldVibrate && motionEvent.getAction() == 0) {
            this.vibrator.vibrate(VibrationEffect.createOneShot(200, -1));
        }
        // Side triggers forward the event unchanged, in this view's coordinates.
        if (this.gravity != 80) {
            return this.targetView.dispatchTouchEvent(motionEvent);
        }
        // Bottom triggers forward the distance dragged above the view as a positive y.
        float y = motionEvent.getY();
        // For example, y = −150 (150 px above the view) becomes 150, while y = 20 inside the view
        // becomes 0.
        if (!(y >= 0.0f)) {
            y = -y;
        } else {
            y = 0.0f;
        }
        // The copy carries only x, y and the event metadata, so the target sees a single-pointer
        // event.
        MotionEvent obtain = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), motionEvent.getX(), y, motionEvent.getMetaState());
        try {
            this.targetView.dispatchTouchEvent(obtain);
        } catch (IllegalArgumentException ignored) {
        }
        // The exception is caught so that the obtained event is always recycled and the touch
        // still counts as handled.
        obtain.recycle();
        return true;
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getTargetClass() {
        return this.targetClass;
    }

    @Override
    public final boolean hasOverlappingRendering() {
        // Tells the framework it can apply the alpha from setExpansion without an offscreen layer.
        return false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int left;
        // Only the side facing the screen edge is pulled in by edgeInset, so the strip hugs the
        // edge. With gravity 5 the strip spans from right − edgeInset to right; with gravity 3 it
        // spans from left to edgeInset.
        if (this.gravity == 5) {
            left = getRight() - this.edgeInset;
        } else {
            left = getLeft();
        }
        int right;
        if (this.gravity == 3) {
            right = this.edgeInset;
        } else {
            right = getRight();
        }
        int top;
        if (this.gravity == 80) {
            top = getBottom() - this.edgeInset;
        } else {
            top = getTop();
        }
        // Traces the outline clockwise from the top-left, rounding each corner whose flag is set,
        // then fills it and strokes the same path.
        this.path.reset();
        if (this.roundTopLeft) {
            this.path.moveTo(left, top + this.cornerRadius);
            this.path.quadTo(left, top, left + this.cornerRadius, top);
        } else {
            this.path.moveTo(left, top);
        }
        if (this.roundTopRight) {
            this.path.lineTo(right - this.cornerRadius, top);
            this.path.quadTo(right, top, right, top + this.cornerRadius);
        } else {
            this.path.lineTo(right, top);
        }
        if (this.roundBottomRight) {
            this.path.lineTo(right, getBottom() - this.cornerRadius);
            this.path.quadTo(right, getBottom(), right - this.cornerRadius, getBottom());
        } else {
            this.path.lineTo(right, getBottom());
        }
        if (this.roundBottomLeft) {
            this.path.lineTo(left + this.cornerRadius, getBottom());
            this.path.quadTo(left, getBottom(), left, getBottom() - this.cornerRadius);
        } else {
            this.path.lineTo(left, getBottom());
        }
        this.path.close();
        canvas.drawPath(this.path, this.fillPaint);
        canvas.drawPath(this.path, this.strokePaint);
    }

    public void setColor(int color) {
        this.fillPaint.setColor(color);
        // The stroke keeps its own color but takes the smaller of the fill's alpha and 145. For
        // example, an alpha of 255 gives a stroke alpha of 145, and an alpha of 80 leaves it at
        // 80.
        this.strokePaint.setAlpha(Math.min(ColorMath.alpha(color), 145));
    }

    public void setEditMode(boolean editMode) {
        if (editMode) {
            // GradientDrawable reads x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left, and the values match the corner flags from
            // setTriggerGravity.
            float[] radii = new float[8];
            float topLeft = (this.gravity != 5 && this.gravity != 80) ? 0 : this.cornerRadius;
            float topRight = (this.gravity != 3 && this.gravity != 80) ? 0 : this.cornerRadius;
            radii[1] = topLeft;
            radii[0] = topLeft;
            radii[3] = topRight;
            radii[2] = topRight;
            float bottomRight = this.gravity == 3 ? this.cornerRadius : 0.0f;
            radii[5] = bottomRight;
            radii[4] = bottomRight;
            float bottomLeft = this.gravity == 5 ? this.cornerRadius : 0.0f;
            radii[7] = bottomLeft;
            radii[6] = bottomLeft;
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The outline stroke color depends on whether night mode is on.
            gradientDrawable.setStroke((int) this.strokePaint.getStrokeWidth(), DisplayUtils.isNightModeEnabled(getResources()) ? -318767105 : -369098752);
            gradientDrawable.setCornerRadii(radii);
            setBackground(gradientDrawable);
            return;
        }
        setBackground(null);
    }

    public void setExpansion(float expansion) {
        // An expansion of 0 leaves the view in place and opaque. At 1 it is transparent and moved
        // off by its full size toward its edge. For example, a 60 px wide gravity 5 view at 0.5
        // has alpha 0.5 and is shifted 30 px right.
        setAlpha(1.0f - expansion);
        if (this.gravity == 5) {
            setTranslationX(((float) getWidth()) * expansion);
        } else if (this.gravity == 3) {
            setTranslationX((-((float) getWidth())) * expansion);
        } else {
            setTranslationY(((float) getHeight()) * expansion);
        }
    }

    public void setShouldVibrate(boolean shouldVibrate) {
        this.shouldVibrate = shouldVibrate;
        if (shouldVibrate) {
            // The service is looked up each time vibration is enabled and dropped when it is
            // disabled.
            this.vibrator = (Vibrator) getContext().getSystemService("vibrator");
        } else {
            this.vibrator = null;
        }
    }

    public void setTargetClass(int targetClass) {
        this.targetClass = targetClass;
    }

    public void setTargetView(View view) {
        this.targetView = view;
    }

    public void setTriggerGravity(int gravity) {
        this.gravity = gravity;
        // Rounds the two corners that face away from the screen edge: the left pair for gravity 5,
        // the right pair for gravity 3, and the top pair for gravity 80.
        this.roundTopLeft = this.gravity == 5 || this.gravity == 80;
        this.roundTopRight = this.gravity == 3 || this.gravity == 80;
        this.roundBottomRight = this.gravity == 3;
        this.roundBottomLeft = this.gravity == 5;
        invalidateOutline();
    }
}
