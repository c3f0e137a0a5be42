/*
 * Converts between Date.toString() text, shown date and time strings, and Date values in which
 * only the time of day or only the day is changed. withTime and withDate both start from
 * calendarFor, which uses the default time zone and falls back to now for a null date.
 */
package com.pridevel.pridevel.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and shows the dates that reminders store in Date.toString() form.
 */
public class DateUtils {

    /**
     * The pattern of Date.toString(), for example "Tue Mar 05 08:00:00 GMT 2024".
     */
    private static final String DATE_TO_STRING_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

    /**
     * Returns null for null or text that is not in Date.toString() form.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Locale.US is needed because Date.toString() writes English day and month names,
            // which a parser in another device language would reject. A new formatter is made on
            // each call because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(DATE_TO_STRING_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The date in the default locale's medium form, for example "5 Mar 2024"; "" for null.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * The 24-hour time of day, for example "08:05"; "" for null.
     */
    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        // HH counts hours 0 to 23, so 8:05 pm shows as 20:05.
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /**
     * The same day at the given hour and minute, with seconds cleared. A null date means today.
     */
    public static Date withTime(Date date, int hourOfDay, int minute) {
        Calendar calendar = calendarFor(date);
        // Calendar is lenient by default, so an out-of-range value rolls over: hour 25 gives 01:00
        // on the next day.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The given day (month counted from 0, as Calendar does) at the same time of day. A null date
     * means now.
     */
    public static Date withDate(Date date, int year, int month, int dayOfMonth) {
        Calendar calendar = calendarFor(date);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // Lenient rollover applies here too: April with day 31 becomes 1 May.
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar.getTime();
    }

    private static Calendar calendarFor(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }
}
