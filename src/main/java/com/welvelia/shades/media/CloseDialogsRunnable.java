package com.welvelia.shades.media;

import com.welvelia.shades.panel.qs.QSTile;

/**
 * Runs after the close-dialogs tile acted: kind 1 collapses the panel the tile is in.
 */
public final class CloseDialogsRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public CloseDialogsRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((QSTile) target).host.collapsePanels();
        }
    }
}
