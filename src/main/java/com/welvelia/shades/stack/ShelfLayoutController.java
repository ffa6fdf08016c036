package com.welvelia.shades.stack;

/**
 * Keeps the shelf last in the stack.
 */
public class ShelfLayoutController {
    public final DismissibleStackView stack;
    public NotificationShelf shelf;

    public ShelfLayoutController(DismissibleStackView stack) {
        this.stack = stack;
    }

    public void setShelf(NotificationShelf shelf) {
        this.shelf = shelf;
    }

    public void update() {
        if (shelf != null && stack.indexOfChild(shelf) != stack.getChildCount() - 1) {
            stack.removeView(shelf);
            stack.addView(shelf);
        }
    }
}
