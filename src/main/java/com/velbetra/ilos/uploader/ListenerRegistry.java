package com.velbetra.ilos.uploader;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Listeners kept by the type they listen as. get gives a copy, so listeners may be added while
 * others are being called.
 */
public final class ListenerRegistry {
    private final List<Class<?>> types = new ArrayList<Class<?>>();
    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public final synchronized <T extends EventListener> void add(Class<T> type, T listener) {
        types.add(type);
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public final synchronized <T extends EventListener> T[] get(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < listeners.size(); i++) {
            if (types.get(i) == type) {
                found.add((T) listeners.get(i));
            }
        }
        return found.toArray((T[]) Array.newInstance(type, found.size()));
    }
}
