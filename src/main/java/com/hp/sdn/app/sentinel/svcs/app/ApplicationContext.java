/*
 * Owns the settings and a registry of message handlers keyed by class, and joins them. Each commit
 * of the settings calls deliver, which passes the event to every handler registered for exactly
 * that event's class. Handlers registered for a superclass or interface receive nothing, since
 * lookup uses msg.getClass().
 */
package com.hp.sdn.app.sentinel.svcs.app;

import com.hp.sdn.app.sentinel.config.ConfigProperties;
import com.hp.sdn.app.sentinel.msg.MessageHandler;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application-wide service: it holds the application's settings and delivers messages to the
 * handlers registered for their class.
 */
public class ApplicationContext {
    /**
     * CopyOnWriteArrayList lets handlers be added or removed while deliver iterates. Each delivery
     * sees the list as it was when delivery began.
     */
    private final Map<Class<?>, List<MessageHandler<?>>> handlers = new ConcurrentHashMap<>();
    private final ConfigProperties config;

    /**
     * @param settings the file that holds the application's settings
     */
    public ApplicationContext(File settings) {
        // ConfigProperties reads the settings file here, and its commits come back through
        // deliver.
        this.config = new ConfigProperties(settings, this::deliver);
    }

    public ConfigProperties config() {
        return config;
    }

    public <M> void addHandler(Class<M> type, MessageHandler<M> handler) {
        // Adding the same handler twice delivers each message to it twice, and one removeHandler
        // call takes out one of the two.
        handlers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public <M> void removeHandler(Class<M> type, MessageHandler<M> handler) {
        // For a class with no list, remove works on the empty list and does nothing.
        handlers.getOrDefault(type, Collections.emptyList()).remove(handler);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object msg) {
        for (MessageHandler<?> handler : handlers.getOrDefault(msg.getClass(), Collections.emptyList())) {
            ((MessageHandler<Object>) handler).handle(msg);
        }
    }
}
