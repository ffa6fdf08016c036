/*
 * Applies a float value as a NotificationRow's top roundness, so the target must be a
 * NotificationRow.
 */
package com.welvelia.shades.stack;

public final class ExpandableViewSetter implements m4.p_2 {

    @Override
    public final void a(Object target, Float value) {
        NotificationRow.setTopRoundnessValue((NotificationRow) target, value);
    }
}
