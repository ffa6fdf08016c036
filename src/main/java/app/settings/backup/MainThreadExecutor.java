package app.settings.backup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executor;

/**
 * Executor that posts tasks to the handler of the given looper.
 */
public final class MainThreadExecutor implements Executor {
    public final Handler handler;

    public MainThreadExecutor(Looper looper) {
        Handler.Callback callback = new Handler.Callback() {

            @Override
            public final boolean handleMessage(Message message) {
                // The callback only handles what == 0 messages whose obj is a RemovableRunnable;
                // any other what throws.
                if (message.what != 0) {
                    throw new IllegalStateException("Unrecognized message: " + message.what);
                }
                ((RemovableRunnable) message.obj).task.run();
                return true;
            }
        };

        this.handler = new Handler(looper, callback);
    }

    @Override
    public final void execute(Runnable runnable) {
        handler.post(runnable);
    }

    public final class RemovableRunnable implements Runnable {
        public final Runnable task;

        public RemovableRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public final void run() {
            // Removes the pending callbacks and messages whose token is this object; the wrapped
            // task is not run.
            handler.removeCallbacksAndMessages(this);
        }
    }
}
