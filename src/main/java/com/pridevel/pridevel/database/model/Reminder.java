/*
 * A plain holder that ReminderDao fills from a row and writes back field by field; its id decides
 * whether save inserts or updates.
 */
package com.pridevel.pridevel.database.model;

/**
 * A row of calendarItemTable. Times are held in Date.toString() form.
 */
public class Reminder {
    /** The row id; 0 until the reminder is first saved. */
    public int id;
    public String message;
    public String startTime;
    public String endTime;
    public String repeatType;
    public String type;
    /** The remote id of the player who set the reminder, in value. */
    public ApiResponse response;
}
