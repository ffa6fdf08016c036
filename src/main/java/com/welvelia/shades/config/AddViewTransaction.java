/*
 * Transaction that inserts a view into a fixed container: execute lets the view source handle the
 * stored payload, then adds the source's result view to the container at the position's index. The
 * view, group and context passed to execute are not used.
 */
package com.welvelia.shades.config;

import android.view.View;
import android.view.ViewGroup;

public final class AddViewTransaction extends ViewTransactions.Transaction {
    public final ViewTransactions.Position position;
    public final ViewTransactions.ViewSource viewSource;
    public final ViewTransactions.Payload payload;
    public final ViewGroup container;

    public AddViewTransaction(ViewTransactions.Position position, ViewTransactions.ViewSource viewSource,
                              ViewTransactions.Payload payload, ViewGroup container) {
        this.position = position;
        this.viewSource = viewSource;
        this.payload = payload;
        this.container = container;
    }

    @Override
    public final void execute(View view, ViewGroup viewGroup, ViewTransactions.TransactionContext transactionContext) throws ViewTransactions.TransactionException {
        ViewTransactions.Payload payloadValue = this.payload;
        ViewTransactions.ViewSource viewSourceValue = this.viewSource;
        // onPostExecute runs before resultView is read, so the view added is whatever the source
        // holds after handling the payload.
        viewSourceValue.onPostExecute(payloadValue);
        View resultView = viewSourceValue.resultView;
        this.container.addView(resultView, this.position.index);
    }
}
