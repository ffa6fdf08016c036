/*
 * Completion step for a dismiss-all. It clears the stack's in-progress flag before running the
 * supplied callback, so the callback already sees the stack out of dismiss-all mode.
 */
package com.welvelia.shades.stack;

public final class DismissAllRunnable implements Runnable {
    public final Runnable onFinished;
    public final DismissibleStackView stack;

    public DismissAllRunnable(DismissibleStackView stack, Runnable onFinished) {
        this.stack = stack;
        this.onFinished = onFinished;
    }

    @Override
    public final void run() {
        this.stack.setDismissAllInProgress(false);
        this.onFinished.run();
    }
}
