/*
 * Gives no detail of which reminder changed, so a listener must reread whatever it needs.
 */
package com.pridevel.pridevel.core.events;

/**
 * Callback for ReminderEventBus; called after a reminder is saved or deleted.
 */
public interface ReminderActionListener {
    void onRemindersChanged();
}
