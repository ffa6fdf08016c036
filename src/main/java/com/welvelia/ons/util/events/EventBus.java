package com.welvelia.ons.util.events;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener per channel. An event posted while its channel has no listener is kept (the last
 * one per channel) and handed to the next listener that registers there.
 */
public class EventBus {
    private static EventBus instance;

    private final Map<Integer, EventListener> listeners = new HashMap<>();
    private final Map<Integer, Event> pending = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void post(int channel) {
        send(new Event(channel, 0, null));
    }

    public void post(int channel, Object data) {
        send(new Event(channel, 0, data));
    }

    public void dispatch(int channel, int code) {
        send(new Event(channel, code, null));
    }

    public void register(int channel, EventListener listener) {
        Event event;
        synchronized (this) {
            listeners.put(channel, listener);
            event = pending.remove(channel);
        }
        if (event != null) {
            deliver(listener, event);
        }
    }

    public synchronized void unregister(int channel) {
        listeners.remove(channel);
    }

    // Drops the channel's listener; an event kept for the channel stays for the next listener.
    public synchronized void clear(int channel) {
        listeners.remove(channel);
    }

    private void send(Event event) {
        EventListener listener;
        synchronized (this) {
            listener = listeners.get(event.getChannel());
            if (listener == null) {
                pending.put(event.getChannel(), event);
                return;
            }
        }
        deliver(listener, event);
    }

    private void deliver(EventListener listener, Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onEvent(event);
        } else {
            handler.post(() -> listener.onEvent(event));
        }
    }
}
