/*
 * Queues an asynchronous layout inflation into a parent stack view and registers itself as the
 * config's current inflate task, so a later request for the same config cancels this one through
 * a(). inflate builds a fresh inflater with its own Handler and takes a pooled request from the
 * shared manager, or creates one if the pool is empty. It then fills in the inflater, layout
 * resource, parent and this object as callback, and enqueues the request.
 */
package com.welvelia.shades.stack;

import android.content.Context;
import android.os.Handler;

import com.welvelia.shades.config.SettingsConfig;

import m.a_2$a;

public final class RowInflater implements i4.f_2, m.a_2.e_2 {

    public InflateCallback callback;
    public SettingsConfig config;
    public boolean cancelled;

    @Override
    public final void a() {
        // Called on this instance when a newer inflate replaces it in the config. It only records
        // the cancellation.
        cancelled = true;
    }

    public final void inflate(
            Context context,
            DismissibleStackView parent,
            SettingsConfig config,
            com.applovin.impl.mediation.debugger.ui.a.h_2 callback) {
        this.callback = callback;
        m.a_2 inflater = new m.a_2();
        a_2$a handlerCallback = new a_2$a(inflater);
        inflater.a = new m.a_2.b_2(context);
        inflater.b = new Handler(handlerCallback);
        m.a_2.d_2 manager = m.a_2.d_2.e;
        inflater.c = manager;
        this.config = config;
        // Cancel any inflation that is still pending for this config.
        i4.f_2 request = config.inflateTask;
        if (request != null) {
            request.a();
            config.inflateTask = null;
        }
        // Registration happens after the older task is cancelled, so a second inflate on the same
        // config cancels this instance rather than itself.
        config.inflateTask = this;

        // A null result means no pooled request was free, so a new one is created.
        m.a_2.c_2 inflateRequest = manager.d.a();
        if (inflateRequest == null) {
            inflateRequest = new m.a_2.c_2();
        }
        inflateRequest.a = inflater;
        inflateRequest.c = 2131558707;
        inflateRequest.b = parent;
        inflateRequest.e = this;

        try {
            // put can wait for queue space. An interrupt while waiting is rethrown as an unchecked
            // RuntimeException, so callers need no checked handling.
            manager.c.put(inflateRequest);
        } catch (InterruptedException e) {
            throw new RuntimeException("Failed to enqueue async inflate request", e);
        }
    }

    public interface InflateCallback {

    }
}
