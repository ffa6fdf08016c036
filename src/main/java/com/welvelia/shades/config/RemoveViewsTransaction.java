/*
 * Transaction that removes children from a container. A removal id of -2 clears every child; any
 * other id removes each child whose id differs from it and keeps the ones that match.
 */
package com.welvelia.shades.config;

import android.view.View;
import android.view.ViewGroup;

public final class RemoveViewsTransaction extends ViewTransactions.Transaction {
    public final ViewTransactions.Removal removal;
    public final ViewGroup container;

    public RemoveViewsTransaction(ViewTransactions.Removal removal, ViewGroup container) {
        this.removal = removal;
        this.container = container;
    }

    @Override
    public final void execute(View view, ViewGroup viewGroup, ViewTransactions.TransactionContext transactionContext) throws ViewTransactions.TransactionException {
        ViewTransactions.Removal removal = this.removal;
        int viewId = removal.viewId;
        // -2 removes every child; otherwise only the child with the kept id survives
        if (viewId == -2) {
            this.container.removeAllViews();
            return;
        }
        // The walk runs from the last child down to index 0, so removing a child never shifts an
        // index still to visit. Example: child ids A, B, A with kept id A; index 2 stays, index 1
        // is removed, index 0 stays.
        int start = this.container.getChildCount() - 1;
        // An empty container returns here, before getChildAt could be called with -1.
        if (start < 0) return;
        while (true) {

            if (this.container.getChildAt(start).getId() != removal.viewId) {
                this.container.removeViewAt(start);
            }
            if (start == 0) {
                return;
            }
            start--;
        }
    }
}
