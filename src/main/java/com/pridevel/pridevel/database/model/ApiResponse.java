/*
 * ReminderDao stores value as an integer column and reads it back as text.
 */
package com.pridevel.pridevel.database.model;

/**
 * A single value from the server, or kept with a reminder: the signed-in player's remote id.
 */
public class ApiResponse {
    public String value;
}
