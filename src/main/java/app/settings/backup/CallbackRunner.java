package app.settings.backup;

public final class CallbackRunner implements Runnable {
    public final DelegatingExecutor.DelayedTask callback;

    public CallbackRunner(DelegatingExecutor.DelayedTask task) {
        this.callback = task;
    }

    @Override
    public final void run() {
        DelegatingExecutor.DelayedTask task = this.callback;
        synchronized (task.lock) {
            MainThreadExecutor.RemovableRunnable removableRunnable = task.pending;
            if (removableRunnable != null) {
                removableRunnable.run();
                task.pending = null;
            }
        }
    }
}
