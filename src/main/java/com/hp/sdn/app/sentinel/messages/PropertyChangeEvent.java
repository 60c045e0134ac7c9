package com.hp.sdn.app.sentinel.messages;

/**
 * Tells that settings were changed; the payload holds the settings.
 */
public class PropertyChangeEvent {
    private final Object payload;

    public PropertyChangeEvent(Object payload) {
        this.payload = payload;
    }

    public Object payload() {
        return payload;
    }
}
