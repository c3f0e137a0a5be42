package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.languages.R;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridevel.pridevel.database.dao.ReminderDao;
import com.pridevel.pridevel.database.model.Reminder;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.utils.DateUtils;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * A notification scheduler
 */
public class NotificationScheduler {

    private static final CharSequence channelName = "Reminders";

    /**
     * The request code is the notification id, so each reminder gets its own PendingIntent. Extras
     * are not part of PendingIntent matching, so the intent built by cancel with a null message
     * still matches the scheduled one. FLAG_UPDATE_CURRENT puts the current message into a
     * PendingIntent that already exists, so an edited reminder's alarm carries its new text.
     */
    private PendingIntent createPendingIntent(Context context, int notificationId, String notificationText) {
        Intent notificationIntent = new Intent(context, TopgradeNotificationPublisher.class);
        notificationIntent.putExtra(TopgradeNotificationPublisher.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(TopgradeNotificationPublisher.MESSAGE, notificationText);

        return PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * triggerAtMillis is an absolute wall-clock time in epoch milliseconds, as RTC_WAKEUP expects, not
     * an offset from now. A time already past fires straight away.
     */
    public void schedule(Context context, long triggerAtMillis, int notificationId, String notificationText) {
        PendingIntent pendingIntent = createPendingIntent(context, notificationId, notificationText);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Without an AlarmManager, nothing is scheduled and no error is raised.
        if (alarmManager == null) return;
        // Clears any alarm already set for this id, so each reminder has at most one pending
        // alarm.
        alarmManager.cancel(pendingIntent);

        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    public void cancel(Context context, int notificationId) {
        PendingIntent pendingIntent = createPendingIntent(context, notificationId, null);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) return;
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Alarms are cleared when the device reboots, so every stored reminder is set again after
     * boot. QUICKBOOT_POWERON covers devices that send that action on a fast boot.
     */
    public static class BootCompletedIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
                for (Reminder entity : ReminderDao.getAll()) {
                    if (entity == null) continue;

                    // Get the time right now
                    Date date = Calendar.getInstance().getTime();

                    Calendar today = Calendar.getInstance();
                    today.setTime(date);

                    Date eventDate = DateUtils.parseDate(entity.startTime);
                    Calendar event = Calendar.getInstance();
                    event.setTime(eventDate);

                    long milliSeconds = event.getTime().getTime();
                    // A one-time reminder whose time has passed is skipped, as it has fired already.
                    // Every other reminder is set at its stored start time.
                    if (entity.repeatType.equals("Doesn't repeat") && milliSeconds <= today.getTimeInMillis()) {
                        continue;
                    }

                    int notificationId = entity.id;
                    String message = entity.message;

                    NotificationScheduler notificationScheduler = new NotificationScheduler();
                    notificationScheduler.schedule(context, milliSeconds, notificationId, message);
                }
            }
        }
    }

    public static class TopgradeNotificationPublisher extends BroadcastReceiver {

        public static final String NOTIFICATION_ID = "notificationId";
        public static final String MESSAGE = "message";

        /**
         * Shows the reminder, then moves a repeating reminder on to its next time and sets a new
         * alarm for it. If the intent has no id, the id falls back to -1.
         */
        public void onReceive(Context context, Intent intent) {
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
            String message = intent.getStringExtra(MESSAGE);

            Intent mainIntent = new Intent(context, MainMenuActivity.class);
            // NEW_TASK is needed because the activity is started from a receiver. CLEAR_TASK opens
            // the main menu in a fresh task.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
            String CHANNEL_ID = "my_channel_01";

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notifications_app_24dp)
                    .setContentTitle("Brightmark Reminder")
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            int importance = 0;
            // From Android O on, a notification must name an existing channel. The channel is
            // therefore created before notify. Creating a channel that already exists is a no-op,
            // so this is repeated on every delivery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
                channel.setDescription("Important study reminders.");

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(notificationId, notificationBuilder.build());

            DatabaseHelper databaseHelper = MainApplication.getDatabase(context);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            // Reminders are stored with a string id; the notification id is that same id as an
            // int.
            Reminder reminderData = ReminderDao.findByIdWithDatabase(String.valueOf(notificationId), database);
            if (reminderData != null) {

                // Get the time right now
                Date date = Calendar.getInstance().getTime();

                Calendar today = Calendar.getInstance();
                today.setTime(date);

                Date eventDate = DateUtils.parseDate(reminderData.startTime);
                Calendar event = Calendar.getInstance();
                event.setTime(eventDate);

                // Annually keeps the event's month, day and time and sets the year to next year.
                // For example, now 10 Mar 2024 and event 5 Jun 2023 08:00 give 5 Jun 2025 08:00.
                // Adding the years keeps 29 Feb in February (28 Feb) instead of 1 Mar.
                if (reminderData.repeatType.equals("Annually")) {
                    today.add(Calendar.YEAR, 1);
                    int year = today.get(Calendar.YEAR);
                    event.add(Calendar.YEAR, year - event.get(Calendar.YEAR));
                } else if (reminderData.repeatType.equals("Monthly")) {
                    today.add(Calendar.MONTH, 1);
                    int month = today.get(Calendar.MONTH);
                    int year = today.get(Calendar.YEAR);
                    // A day the next month lacks (31 Jan) becomes its last day, not one in the month
                    // after. A start cut short that way (28 Feb) takes the picked day back from
                    // endTime, so the month after is the 31st again.
                    int day = event.get(Calendar.DAY_OF_MONTH);
                    if (day == event.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        Calendar picked = Calendar.getInstance();
                        picked.setTime(DateUtils.parseDate(reminderData.endTime));
                        day = Math.max(day, picked.get(Calendar.DAY_OF_MONTH));
                    }
                    event.set(Calendar.DAY_OF_MONTH, Math.min(day, today.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    event.set(Calendar.MONTH, month);
                    event.set(Calendar.YEAR, year);
                } else if (reminderData.repeatType.equals("Weekly")) {
                    today.add(Calendar.DAY_OF_YEAR, 7);
                    int day = today.get(Calendar.DAY_OF_MONTH);
                    int month = today.get(Calendar.MONTH);
                    int year = today.get(Calendar.YEAR);
                    event.set(Calendar.DAY_OF_MONTH, day);
                    event.set(Calendar.MONTH, month);
                    event.set(Calendar.YEAR, year);
                } else if (reminderData.repeatType.equals("Daily")) {
                    today.add(Calendar.DAY_OF_MONTH, 1);
                    int day = today.get(Calendar.DAY_OF_MONTH);
                    int month = today.get(Calendar.MONTH);
                    int year = today.get(Calendar.YEAR);
                    event.set(Calendar.DAY_OF_MONTH, day);
                    event.set(Calendar.MONTH, month);
                    event.set(Calendar.YEAR, year);
                } else if (reminderData.repeatType.equals("Doesn't repeat")) {
                    // A one-time reminder is neither moved on nor set again, and its row is kept.
                    return;
                }

                // Start times are stored in Date.toString() form, like every other writer here,
                // and read back through DateUtils.parseDate.
                reminderData.startTime = event.getTime().toString();
                ReminderDao.save(reminderData);

                long milliSeconds = event.getTime().getTime();
                NotificationScheduler notificationScheduler = new NotificationScheduler();
                notificationScheduler.schedule(context, milliSeconds, notificationId, message);
            }
        }
    }
}
