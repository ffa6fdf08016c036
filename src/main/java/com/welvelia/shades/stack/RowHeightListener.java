/*
 * Setter that feeds an expansion value into StackExpansionState. A nonzero first argument marks it
 * expanded, and the float becomes the expansion height. The current row, if any, is re-applied
 * with true, and the state's callback runs when applyRow reports a change.
 */
package com.welvelia.shades.stack;

import app.settings.backup.FloatSetter;

public final class RowHeightListener implements FloatSetter {
    public final StackExpansionState host;

    public RowHeightListener(StackExpansionState stackExpansionState) {
        this.host = stackExpansionState;
    }

    @Override
    public final void setValue(Object obj, Float height) {
        StackExpansionState stateDependentCircuitBreakerHelper = this.host;
        // obj must be a Float; only 0.0f means collapsed, so 0.5f counts as expanded.
        boolean expanded = ((Float) obj).floatValue() != 0.0f;
        stateDependentCircuitBreakerHelper.expanded = expanded;
        stateDependentCircuitBreakerHelper.expansionHeight = height.floatValue();
        ExpandableNotificationRow expandableNotificationRow = stateDependentCircuitBreakerHelper.row;
        // With no row set, the state fields are still updated but nothing is applied.
        if (expandableNotificationRow != null && stateDependentCircuitBreakerHelper.applyRow(expandableNotificationRow, true)) {
            stateDependentCircuitBreakerHelper.callback.run();
        }
    }
}
