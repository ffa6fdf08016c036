/*
 * ThreadFactory that wraps each task in a PriorityRunnable and gives the thread a fixed name,
 * leaving creation to the JDK default factory.
 */
package app.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String threadName;

    public NamedThreadFactory(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultFactory.newThread(new PriorityRunnable(runnable));
        // Every thread from one factory gets the same threadName, with no numeric suffix.
        newThread.setName(this.threadName);
        return newThread;
    }
}
