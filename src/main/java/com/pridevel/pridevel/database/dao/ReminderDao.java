/*
 * Stores reminders in calendarItemTable and keeps three ids in step: the integer _id, the text
 * calendar_item_uuid that findById and delete look up, and the alarm id that NotificationScheduler
 * uses. save gives a new row its uuid right after the insert, and every save and delete ends by
 * calling ReminderEventBus.notifyListeners.
 */
package com.pridevel.pridevel.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.events.ReminderEventBus;
import com.pridevel.pridevel.database.model.ApiResponse;
import com.pridevel.pridevel.database.model.Reminder;
import com.pridevel.pridevel.sceneReminders.NotificationScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes reminders in calendarItemTable. A reminder's string id (calendar_item_uuid) is
 * its row id as text, which is also its alarm and notification id.
 */
public class ReminderDao {

    private static final String TABLE = "calendarItemTable";

    /**
     * The repeat choices, as NotificationScheduler compares them. Index 1 is a new reminder's
     * default.
     */
    public static final List<String> repeatTypes = Arrays.asList(
            "Doesn't repeat", "Daily", "Weekly", "Monthly", "Annually");

    /**
     * Every reminder, oldest first. The caller closes the cursor.
     */
    public static Cursor queryAll() {
        return MainApplication.database.getReadableDatabase().query(TABLE, null,
                null, null, null, null, "_id ASC");
    }

    public static List<Reminder> getAll() {
        Cursor cursor = queryAll();
        List<Reminder> reminders = new ArrayList<>();
        try {
            // Starting from before the first row, moveToNext visits every row once; an empty table
            // gives an empty list, never null.
            while (cursor.moveToNext()) {
                reminders.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return reminders;
    }

    /**
     * Returns null when no reminder has that id.
     */
    public static Reminder findById(String id) {
        // Matches calendar_item_uuid, so a reminder is found by the text form of its row id, e.g.
        // "7" for row 7.
        return findByIdWithDatabase(id, MainApplication.database.getReadableDatabase());
    }

    public static Reminder findByIdWithDatabase(String id, SQLiteDatabase database) {
        Cursor cursor = database.query(TABLE, null, "calendar_item_uuid = ?", new String[]{id},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts a new reminder (id 0) or updates a stored one, and returns its row id. A new
     * reminder gets its row id as id and as calendar_item_uuid.
     */
    public static long save(Reminder reminder) {
        SQLiteDatabase database = MainApplication.database.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("calendar_item_title", reminder.message);
        cv.put("calendar_item_start", reminder.startTime);
        cv.put("calendar_item_end", reminder.endTime);
        cv.put("calendar_item_repeat_type", reminder.repeatType);
        cv.put("calendar_item_type", reminder.type);
        // A missing response, or one with a null value, leaves the column out, so an update keeps
        // the stored user id; "12" stores 12 and a non-numeric value stores NULL.
        if (reminder.response != null && reminder.response.value != null) {
            try {
                cv.put("calendar_item_online_user_id", Integer.parseInt(reminder.response.value));
            } catch (NumberFormatException e) {
                cv.putNull("calendar_item_online_user_id");
            }
        }

        long rowId;
        // An id above 0 means the reminder was saved before; 0 or a negative id always inserts a
        // new row.
        if (reminder.id > 0) {
            rowId = reminder.id;
            database.update(TABLE, cv, "_id = ?", new String[]{String.valueOf(rowId)});
        } else {
            cv.put("calendar_item_soft_delete", 0);
            rowId = database.insert(TABLE, null, cv);
            // insert returns -1 on failure; then no uuid is set, reminder.id stays 0 and -1 is
            // returned.
            if (rowId != -1) {
                ContentValues idValues = new ContentValues();
                // Example: a new reminder inserted as row 7 gets calendar_item_uuid "7" and
                // reminder.id 7, and "7" is the id that delete later parses back to alarm id 7.
                idValues.put("calendar_item_uuid", String.valueOf(rowId));
                database.update(TABLE, idValues, "_id = ?", new String[]{String.valueOf(rowId)});
                reminder.id = (int) rowId;
            }
        }

        ReminderEventBus.notifyListeners();
        return rowId;
    }

    /**
     * Cancels the reminder's alarm and removes its row.
     */
    public static void delete(Context context, String id) {
        try {
            // The alarm is cancelled first, even when the row is already gone; a non-numeric id
            // skips the cancel but still deletes by uuid.
            new NotificationScheduler().cancel(context, Integer.parseInt(id));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        MainApplication.getDatabase(context).getWritableDatabase().delete(TABLE,
                "calendar_item_uuid = ?", new String[]{id});

        ReminderEventBus.notifyListeners();
    }

    private static Reminder fromCursor(Cursor cursor) {
        Reminder reminder = new Reminder();
        // Columns are looked up by name, so their order does not matter, but each one must be
        // present; queryAll and findById select all columns.
        reminder.id = cursor.getInt(cursor.getColumnIndex("_id"));
        reminder.message = cursor.getString(cursor.getColumnIndex("calendar_item_title"));
        reminder.startTime = cursor.getString(cursor.getColumnIndex("calendar_item_start"));
        reminder.endTime = cursor.getString(cursor.getColumnIndex("calendar_item_end"));
        reminder.repeatType = cursor.getString(cursor.getColumnIndex("calendar_item_repeat_type"));
        reminder.type = cursor.getString(cursor.getColumnIndex("calendar_item_type"));
        int userIndex = cursor.getColumnIndex("calendar_item_online_user_id");
        if (!cursor.isNull(userIndex)) {
            ApiResponse response = new ApiResponse();
            // The integer user id is read back as text, so a stored 12 becomes "12"; a NULL column
            // leaves response null.
            response.value = cursor.getString(userIndex);
            reminder.response = response;
        }
        return reminder;
    }
}
