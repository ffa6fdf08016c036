package com.welvelia.shades.media;

import android.view.View;

/**
 * The click of a button found in a notification's own layout: its listener gets the host view.
 */
public final class RemoteClickRunnable implements Runnable {
    public final View.OnClickListener listener;
    public final View host;

    public RemoteClickRunnable(View.OnClickListener listener, View host) {
        this.listener = listener;
        this.host = host;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onClick(host);
        }
    }
}
