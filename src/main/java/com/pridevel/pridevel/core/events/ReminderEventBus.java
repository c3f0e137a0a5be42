/*
 * Holds listeners in a static list shared by the whole process. ReminderDao calls notifyListeners
 * after each save and delete, and a listener stays registered until unregister removes it.
 */
package com.pridevel.pridevel.core.events;

import java.util.ArrayList;

/**
 * Tells registered listeners that the stored reminders changed.
 */
public class ReminderEventBus {
    private static ArrayList<ReminderActionListener> listeners = new ArrayList<ReminderActionListener>();

    public static void register(ReminderActionListener listener) {
        // Registering the same listener twice has no effect, so it is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(ReminderActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loops over a copy, so a listener may unregister while it is called.
     */
    public static void notifyListeners() {
        for (ReminderActionListener listener : new ArrayList<ReminderActionListener>(listeners)) {
            listener.onRemindersChanged();
        }
    }
}
