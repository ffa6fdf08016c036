/*
 * Callback that ignores the result it receives. It re-applies the expansion state to one row and
 * reports the row's entry as changed to the stack's entry callback.
 */
package com.welvelia.shades.stack;

public final class DismissResultConsumer implements M.a_2 {
    public final ExpandableNotificationRow row;
    public final DismissibleStackView host;

    public DismissResultConsumer(DismissibleStackView publicNotificationListener, ExpandableNotificationRow expandableNotificationRow) {
        this.host = publicNotificationListener;
        this.row = expandableNotificationRow;
    }

    @Override
    public final void accept(Object obj) {
        DismissibleStackView expandableListNotificationsLayout = this.host;
        StackExpansionState stackStateLogger = expandableListNotificationsLayout.expansionState;
        ExpandableNotificationRow expandableNotificationRow = this.row;
        // applyRow with false reports whether anything changed, and only then is the state's
        // callback run. RowHeightListener follows the same pattern with true.
        if (stackStateLogger.applyRow(expandableNotificationRow, false)) {
            stackStateLogger.callback.run();
        }
        expandableListNotificationsLayout.entryCallback.onEntryChanged(expandableNotificationRow.getEntry());
    }
}
