package app.settings.backup;

public final class CallbackRunner implements Runnable {
    public final TaskScheduler.DelayedTask callback;

    public CallbackRunner(TaskScheduler.DelayedTask task) {
        this.callback = task;
    }

    @Override
    public final void run() {
        TaskScheduler.DelayedTask task = this.callback;
        synchronized (task.lock) {
            Runnables.RemovableRunnable removableRunnable = task.pending;
            if (removableRunnable != null) {
                removableRunnable.run();
                task.pending = null;
            }
        }
    }
}
