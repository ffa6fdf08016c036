/*
 * Batches runnables from the main thread and runs them after the next animation frame. postToFrame
 * queues a runnable and asks the Choreographer for an animation callback. flushRunnable then hands
 * each queued runnable to a Handler and empties the queue.
 */
package app.shades.listeners;

import android.os.Handler;
import android.view.Choreographer;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.core.util.Preconditions;

import java.util.ArrayList;

public final class FrameCallbackScheduler {

    public static final ArrayList<Runnable> pendingCallbacks = new ArrayList<>();

    public static void postToFrame(Runnable r) {
        // Keeps every access to the unsynchronized pendingCallbacks list on the main thread.
        Preconditions.checkState(ArchTaskExecutor.getInstance().isMainThread());
        pendingCallbacks.add(r);
        choreographer.postCallback(Choreographer.CALLBACK_ANIMATION, flushRunnable, null);
    }

    public static final Choreographer choreographer =
            Choreographer.getInstance();

    public static final Handler handler = new Handler();

    public static final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            int n = pendingCallbacks.size();
            for (int i = 0; i < n; i++) {
                // Runnables are posted rather than run inline, so they execute after the frame
                // callback returns.
                handler.post(pendingCallbacks.get(i));
            }
            pendingCallbacks.clear();
        }
    };
}
