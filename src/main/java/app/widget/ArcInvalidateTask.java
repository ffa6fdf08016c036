/*
 * Runnable that asks the wrapped CircularProgressDrawable to invalidate itself; scheduleRedraw
 * passes a fresh instance of it to unscheduleSelf.
 */
package app.widget;

public final class ArcInvalidateTask implements Runnable {
    public final CircularProgressDrawable drawable;

    public ArcInvalidateTask(CircularProgressDrawable circularProgressDrawable) {
        this.drawable = circularProgressDrawable;
    }

    @Override
    public final void run() {
        drawable.invalidateSelf();
    }
}
