/*
 * Applies a float value as a NotificationRow's bottom roundness, so the target must be a
 * NotificationRow.
 */
package com.welvelia.shades.stack;

public final class ExpandableViewRoundnessSetter implements m4.p_2 {
    @Override
    public final void a(Object target, Float value) {
        NotificationRow.setBottomRoundnessValue((NotificationRow) target, value);
    }
}
