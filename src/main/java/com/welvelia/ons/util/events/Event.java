package com.welvelia.ons.util.events;

public class Event {
    private final int channel;
    private final int code;
    private final Object data;

    public Event(int channel, int code, Object data) {
        this.channel = channel;
        this.code = code;
        this.data = data;
    }

    public int getChannel() {
        return channel;
    }

    public int getCode() {
        return code;
    }

    // The older listeners read the code as the event's type.
    public int getType() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
