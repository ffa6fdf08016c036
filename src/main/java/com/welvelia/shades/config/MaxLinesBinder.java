/*
 * Binder that limits a MessagingLinearLayout to the line count fixed in the constructor, which is
 * always 1; other view types fail the cast.
 */
package com.welvelia.shades.config;

import android.view.View;

import com.welvelia.shades.stack.messaging.MessagingLinearLayout;

public final class MaxLinesBinder implements ViewTransactions.Binder {
    public final int maxLines;

    public MaxLinesBinder() {
        maxLines = 1;
    }

    @Override
    public final void apply(View view) {
        ((MessagingLinearLayout) view).setMaxDisplayedLines(this.maxLines);
    }
}
