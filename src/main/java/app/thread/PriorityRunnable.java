/*
 * Resets the running thread to Android's default priority, 0, before running the wrapped task.
 */
package app.thread;

public final class PriorityRunnable implements Runnable {
    public final Runnable task;

    public PriorityRunnable(Runnable runnable) {
        this.task = runnable;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(0);
        this.task.run();
    }
}
