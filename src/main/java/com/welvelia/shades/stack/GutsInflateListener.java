/*
 * When the guts stub inflates, the view is stored on the row and given the row's current clip-top
 * and actual height, so it matches the row from its first frame.
 */
package com.welvelia.shades.stack;

import android.view.View;
import android.view.ViewStub;

public final class GutsInflateListener implements ViewStub.OnInflateListener {
    public final ExpandableNotificationRow row;

    public GutsInflateListener(ExpandableNotificationRow row) {
        this.row = row;
    }

    @Override
    public final void onInflate(ViewStub viewStub, View view) {
        ExpandableNotificationRow expandableNotificationRow = this.row;
        NotificationGuts guts = (NotificationGuts) view;
        expandableNotificationRow.guts = guts;
        guts.setClipTopAmount(expandableNotificationRow.getClipTopAmount());
        expandableNotificationRow.guts.setActualHeight(expandableNotificationRow.getActualHeight());
        // A ViewStub replaces itself once inflated, so the reference is released.
        expandableNotificationRow.gutsStub = null;
    }
}
