/*
 * Binds each cursor row to an item_reminder_row view, showing the message, time, date and repeat
 * type. The row's edit and delete buttons are passed to listener with that row's uuid. Columns are
 * looked up by name on every bind. The start time is stored as text, parsed with
 * DateUtils.parseDate and then formatted into separate date and time labels.
 */
package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.languages.R;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pridevel.pridevel.utils.DateUtils;

import java.util.Date;

/**
 * Adapts a reminder entity to the UI
 */
public class ReminderListAdapter extends CursorAdapter {
    /**
     * Set by the owner after construction; while it is null the edit and delete buttons do
     * nothing.
     */
    public ReminderCallbacks listener;

    ReminderListAdapter(Context context, Cursor cursor, int flag) {
        // The flag argument is not passed on; 0 registers no content observer, so the list shows
        // new data only when a new cursor is swapped in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself.
        return LayoutInflater.from(context).inflate(R.layout.item_reminder_row, parent, false);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return super.getView(position, view, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String message = cursor.getString(cursor.getColumnIndex("calendar_item_title"));
        final String triggerTime = cursor.getString(cursor.getColumnIndex("calendar_item_start"));
        String repeatType = cursor.getString(cursor.getColumnIndex("calendar_item_repeat_type"));
        // Final so the click listeners below capture this row's id. The listeners are set again on
        // every bind, so a recycled view never keeps an earlier row's id.
        final String reminderId = cursor.getString(cursor.getColumnIndex("calendar_item_uuid"));

        final TextView notificationMessage = (TextView) view.findViewById(R.id.notificationMessageTV);
        TextView notificationStart = (TextView) view.findViewById(R.id.notificationStartTV);
        TextView notificationStartDate = (TextView) view.findViewById(R.id.notificationStartDateTV);
        TextView notificationRepeat = (TextView) view.findViewById(R.id.notificationRepeatTV);

        View editButton = view.findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditReminder(reminderId);
                }
            }
        });

        View deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteReminder(reminderId);
                }
            }
        });

        //setting reminder id as tag
        notificationMessage.setTag(R.string.quiz_id, reminderId);
        notificationMessage.setText(message);

        // The stored text is parsed once, and both labels are formatted from the same Date.
        Date triggerDate = DateUtils.parseDate(triggerTime);
        String dateString = DateUtils.formatDate(triggerDate);
        String timeString = DateUtils.formatTime(triggerDate);
        notificationStart.setText(timeString);
        notificationStartDate.setText(dateString);

        notificationRepeat.setText(repeatType);
    }
}
