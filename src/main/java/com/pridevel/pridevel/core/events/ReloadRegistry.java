/*
 * Keeps a static list of ReloadListener objects shared across the app, adding each at most once,
 * and calls reload on all of them, in registration order, on the caller's thread.
 */
package com.pridevel.pridevel.core.events;

import java.util.ArrayList;

public class ReloadRegistry {
    private static ArrayList<ReloadListener> listeners = new ArrayList<ReloadListener>();

    public static void register(ReloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add( listener );
        }
    }

    public static void unregister(ReloadListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove( listener );
        }
    }

    public static void notifyListeners() {
        for (ReloadListener listener : listeners) {
            listener.reload();
        }
    }
}
