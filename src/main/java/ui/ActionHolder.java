package ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An action a view runs when clicked.
 */
public final class ActionHolder {
    public final Function0<Unit> action;

    public ActionHolder(Function0<Unit> action) {
        this.action = action;
    }
}
