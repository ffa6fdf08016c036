/*
 * Executor whose behavior is fixed by the mode given at construction: mode 0 runs each command
 * synchronously on the calling thread before execute returns.
 */
package app.callbacks;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public final int mode;

    public DirectExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable command) {
        switch (mode) {
            case 0: {
                command.run();
                return;
            }
            default: {
                // Any other mode drops the command without running it.
                return;
            }
        }
    }
}
