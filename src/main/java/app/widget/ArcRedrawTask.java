/*
 * Runnable that invalidates the wrapped CircularProgressDrawable; scheduleRedraw posts one through
 * scheduleSelf with zero delay.
 */
package app.widget;

public final class ArcRedrawTask implements Runnable {
    public final CircularProgressDrawable drawable;

    public ArcRedrawTask(CircularProgressDrawable circularProgressDrawable) {
        this.drawable = circularProgressDrawable;
    }

    @Override
    public final void run() {
        drawable.invalidateSelf();
    }
}
