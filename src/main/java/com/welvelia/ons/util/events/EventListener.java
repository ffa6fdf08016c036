package com.welvelia.ons.util.events;

public interface EventListener {
    void onEvent(Event event);
}
