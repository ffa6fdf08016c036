package com.welvelia.shades.stack;

/**
 * Tells the listener whether any row (a heads-up) is drawn above the shelf.
 */
public class AboveShelfObserver {
    public interface Listener {
        void onAboveShelfStateChanged(boolean aboveShelf);
    }

    public final DismissibleStackView stack;
    public Listener listener;
    public boolean aboveShelf;

    public AboveShelfObserver(DismissibleStackView stack) {
        this.stack = stack;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onAboveShelfStateChanged(boolean aboveShelf) {
        if (this.aboveShelf != aboveShelf) {
            this.aboveShelf = aboveShelf;
            if (listener != null) listener.onAboveShelfStateChanged(aboveShelf);
        }
    }
}
