/*
 * Bridges a completion callback to a TaskCompletionSource. On success it starts a TaskDispatcher
 * of kind 0 on a new thread to flush the transport. It then blocks the calling thread for up to
 * two seconds on a latch that the dispatcher releases, and completes the task with the stored
 * lookup. On error it fails the task with that exception instead.
 */
package task.runner;

import com.google.android.gms.tasks.TaskCompletionSource;

import delivery.OnCompleteListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import util.ResourceLookup;
import util.ThreadPools;

public final class SafeTaskListener implements OnCompleteListener {
    public final Transport transport;
    public final TaskCompletionSource taskSource;
    /**
     * Value handed to the task on success, whether or not the flush finished in time.
     */
    public final ResourceLookup result;

    public SafeTaskListener(TaskCompletionSource taskCompletionSource, ResourceLookup resourceLookup, Transport transport) {
        this.transport = transport;
        this.taskSource = taskCompletionSource;
        this.result = resourceLookup;
    }

    @Override
    public final void onComplete(Exception error) {
        if (error == null) {
            // One count, released by TaskDispatcher's kind-0 branch right after it dispatches. If
            // that branch throws, nothing counts down and the wait below runs for the full
            // timeout.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(new TaskDispatcher(this.transport, 0, countDownLatch)).start();
            TimeUnit unit = TimeUnit.SECONDS;
            ExecutorService executorService = ThreadPools.executor;
            // Waits up to two seconds for the dispatch, restoring the interrupt flag afterwards.
            boolean interrupted = false;
            try {
                // The deadline is fixed once, so interrupts shorten the wait instead of restarting
                // it. For example, an interrupt after 0.5 s leaves 1.5 s for the next await.
                long remainingNanos = unit.toNanos(2L);
                long deadline = System.nanoTime() + remainingNanos;
                while (true) {
                    try {
                        countDownLatch.await(remainingNanos, TimeUnit.NANOSECONDS);
                        // Leaves the loop whether the latch reached zero or the time ran out,
                        // because the await result is not checked.
                        break;
                    } catch (InterruptedException ignored) {
                        interrupted = true;
                        remainingNanos = deadline - System.nanoTime();
                    }
                }
            } finally {
                if (interrupted) {
                    // The interrupt was absorbed so waiting could go on, so it is set again for
                    // code further up the stack.
                    Thread.currentThread().interrupt();
                }
            }
            // trySet leaves an already completed task as it is instead of throwing.
            this.taskSource.trySetResult(this.result);
            return;
        }
        this.taskSource.trySetException(error);
    }
}
