package app.settings.backup;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** Simple wrapper to delegate to a MainThreadExecutor */
public final class DelegatingExecutor implements Executor {

  public final MainThreadExecutor delegate;

  public DelegatingExecutor(MainThreadExecutor delegate) {
    this.delegate = delegate;
  }

  @Override
  public void execute(Runnable r) {
    this.delegate.execute(r);
  }

  /** Runs the task and, while a pending run is set, schedules the next run on the delegate's handler. */
  public final class DelayedTask implements Runnable {
    public final Runnable task;
    public final long delay;
    public final Object lock = new Object();
    public final TimeUnit unit;

    public MainThreadExecutor.RemovableRunnable pending;

    public DelayedTask(Runnable r, TimeUnit unit) {
      this.task = r;
      // The delay is fixed at 100 units of the given TimeUnit; the constructor takes no delay
      // argument.
      this.delay = 100L;
      this.unit = unit;
    }

    @Override
    public void run() {
      task.run();

      // Checking and replacing pending under the lock keeps a concurrent clear of pending from
      // racing with scheduling the next run.
      synchronized (lock) {
        if (pending != null) {
          MainThreadExecutor.RemovableRunnable next = delegate.new RemovableRunnable(this);
          Handler handler = delegate.handler;
          // Message what is 0 with the RemovableRunnable as obj, so only a handler that runs such
          // messages will pick it up.
          handler.sendMessageDelayed(handler.obtainMessage(0, next), unit.toMillis(delay));
          pending = next;
        }
      }
    }
  }

}
