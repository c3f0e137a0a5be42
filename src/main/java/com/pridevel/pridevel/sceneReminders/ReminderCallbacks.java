/*
 * Receives a reminder row's edit and delete taps, keyed by reminder id.
 */
package com.pridevel.pridevel.sceneReminders;

/**
 * Row actions of ReminderListAdapter; the reminder id is its calendar_item_uuid text.
 */
public interface ReminderCallbacks {
    void onEditReminder(String reminderId);

    void onDeleteReminder(String reminderId);
}
