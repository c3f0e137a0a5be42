/*
 * Exercises reminders end to end under Robolectric. ReminderActivity's list and its add, edit and
 * delete dialogs write through ReminderDao and set alarms, while the tests also call
 * NotificationScheduler's publisher and boot receiver directly with the intents the system would
 * send. store() writes a reminder without scheduling anything, publish() fires the publisher for
 * it, and assertAlarm() searches the shadow AlarmManager for the alarm carrying a reminder's id.
 * Start times are kept as Date.toString() text, so every expected time is cut to whole seconds
 * through now() before comparing. Dialogs and list rows only appear after the main looper is
 * idled.
 */
package com.pridevel.pridevel.sceneReminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.languages.R;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.database.dao.ReminderDao;
import com.pridevel.pridevel.database.model.Reminder;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reminders list, its dialog, and the two receivers as the system calls them. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * The application context, used to build intents and reach system services.
     */
    private Context context;
    /**
     * Shadow of the real AlarmManager, which records every alarm the code under test sets or
     * cancels.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestApi.reset();
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void listShowsEachReminderOrTheEmptyText() {
        ReminderActivity empty = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        TextView warning = empty.findViewById(R.id.noEntitiesWarningText);
        // With no stored reminders, the warning text is shown instead of rows.
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("Set a notification reminder by clicking the plus button below.", warning.getText().toString());

        // Three days ahead at 08:05, which the row is expected to show as its start time.
        Date start = DateUtils.withTime(inDays(3), 8, 5);
        // Stored directly, so the activity built next must read it from the database when it is
        // created.
        store("Revise French", start, "Weekly");
        View row = firstRow(Robolectric.buildActivity(ReminderActivity.class).setup().visible().get());
        assertEquals("Revise French", text(row, R.id.notificationMessageTV));
        assertEquals(DateUtils.formatDate(start), text(row, R.id.notificationStartDateTV));
        assertEquals("08:05", text(row, R.id.notificationStartTV));
        assertEquals("Weekly", text(row, R.id.notificationRepeatTV));
    }

    @Test
    public void plusButtonSavesANewReminderWithAnAlarm() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().visible().get();
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        // Saving with an empty message shows the error, keeps the dialog open and stores nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("You need to enter a notification message", text(dialog.getWindow().getDecorView(), R.id.errorTV));
        assertTrue(dialog.isShowing());
        assertTrue(ReminderDao.getAll().isEmpty());

        ((EditText) dialog.findViewById(R.id.titleET)).setText("Practise verbs");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Reminder saved = ReminderDao.getAll().get(0);
        assertEquals("Practise verbs", saved.message);
        // When the spinner is left untouched, a new reminder repeats daily.
        assertEquals("Daily", saved.repeatType);
        // The alarm must fire at the stored start time and carry the typed message.
        assertAlarm(saved.id, DateUtils.parseDate(saved.startTime), "Practise verbs");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lvItems).getVisibility());
        assertEquals("Practise verbs", text(firstRow(activity), R.id.notificationMessageTV));
    }

    @Test
    public void editChangesAReminderAndItsAlarmAndDeleteRemovesItWithItsAlarm() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().visible().get();
        activity.findViewById(R.id.fab).performClick();
        AlertDialog added = latestDialog();
        ((EditText) added.findViewById(R.id.titleET)).setText("Review French verbs");
        added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Reminder stored = ReminderDao.getAll().get(0);
        Date start = DateUtils.parseDate(stored.startTime);

        // Edit opens the same dialog, filled from the stored reminder.
        firstRow(activity).findViewById(R.id.editButton).performClick();
        AlertDialog dialog = latestDialog();
        EditText message = dialog.findViewById(R.id.titleET);
        assertEquals("Review French verbs", message.getText().toString());
        assertEquals(DateUtils.formatDate(start), text(dialog.getWindow().getDecorView(), R.id.currentDateTV));
        // %tR formats the start as 24-hour hours and minutes, the form the dialog shows.
        assertEquals(String.format("%tR", start), text(dialog.getWindow().getDecorView(), R.id.currentTimeTV));
        assertEquals("Daily", ((Spinner) dialog.findViewById(R.id.repeatTypesSpinner)).getSelectedItem());
        message.setText("Review French nouns");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Review French nouns", ReminderDao.findById(String.valueOf(stored.id)).message);
        // Editing updates the existing row instead of adding a second one.
        assertEquals(1, ReminderDao.getAll().size());
        assertEquals("Review French nouns", text(firstRow(activity), R.id.notificationMessageTV));
        assertAlarm(stored.id, start, "Review French nouns");

        // The alarm fires: the notification and the next day's alarm carry the new message.
        new NotificationScheduler.TopgradeNotificationPublisher().onReceive(context, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(stored.id);
        assertEquals("Review French nouns", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After firing, the daily reminder's alarm is set again one day later.
        assertAlarm(stored.id, plus(start, Calendar.DAY_OF_MONTH), "Review French nouns");

        firstRow(activity).findViewById(R.id.deleteButton).performClick();
        AlertDialog ask = latestDialog();
        assertEquals("Would you like to cancel this reminder?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion is expected to finish in work posted to the main looper, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReminderDao.getAll().isEmpty());
        // Deleting also cancels the alarm, so none is left scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noEntitiesWarningText).getVisibility());
    }

    @Test
    public void firedAlarmPostsTheNotificationAndMovesARepeatingReminder() {
        // Whole seconds, so this start survives the toString round trip in store().
        Date start = now();
        Reminder reminder = store("Daily words", start, "Daily");
        // Calls the publisher as a firing alarm would, although no alarm was ever set for this
        // reminder.
        publish(reminder);

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(reminder.id);
        assertEquals("Daily words", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent opens MainMenuActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainMenuActivity.class.getName(), opens.getComponent().getClassName());
        // A daily reminder's stored start moves one day on, for example 08:00 today becomes 08:00
        // tomorrow, and a new alarm is set for that time.
        Date next = plus(start, Calendar.DAY_OF_MONTH);
        assertEquals(next, DateUtils.parseDate(ReminderDao.findById(String.valueOf(reminder.id)).startTime));
        assertAlarm(reminder.id, next, "Daily words");
    }

    @Test
    public void afterBootEveryStoredReminderGetsItsAlarmAgain() {
        // One start lies a day ahead and one a day behind, so boot handling is checked for both a
        // future and a past time.
        Date first = DateUtils.withTime(inDays(1), 7, 0);
        Date second = DateUtils.withTime(inDays(-1), 18, 45);
        Reminder once = store("Once", first, "Doesn't repeat");
        Reminder weekly = store("Weekly", second, "Weekly");
        // A past one-time reminder has already fired and is expected to get no alarm.
        store("Fired already", second, "Doesn't repeat");
        NotificationScheduler.BootCompletedIntentReceiver receiver = new NotificationScheduler.BootCompletedIntentReceiver();
        // Any action other than boot completion is ignored and schedules nothing.
        receiver.onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        receiver.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot schedules the future one-time reminder and the past weekly one, each at its stored
        // time; the weekly start is not moved on here.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertAlarm(once.id, first, "Once");
        assertAlarm(weekly.id, second, "Weekly");
    }

    @Test
    public void eachRepeatTypeMovesOnByItsStepAndAOneTimeReminderStays() {
        // Parallel arrays: each repeat type is paired with the Calendar field that it steps on by
        // one.
        int[] steps = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
        String[] types = {"Daily", "Weekly", "Monthly", "Annually"};
        Date start = now();
        for (int i = 0; i < types.length; i++) {
            Reminder reminder = store(types[i], start, types[i]);
            publish(reminder);
            Date next = plus(start, steps[i]);
            // The repeat type is the assertion label, so a failure names the type.
            assertEquals(types[i], next, DateUtils.parseDate(ReminderDao.findById(String.valueOf(reminder.id)).startTime));
            assertAlarm(reminder.id, next, types[i]);
        }

        Reminder once = store("Once", start, "Doesn't repeat");
        publish(once);
        // A one-time reminder keeps its start, and publishing it adds no fifth alarm beyond the
        // four repeating ones.
        assertEquals(start, DateUtils.parseDate(ReminderDao.findById(String.valueOf(once.id)).startTime));
        assertEquals(types.length, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aMonthlyReminderOnThe31stComesBackToItAfterAShorterMonth() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().visible().get();
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        // The date card opens a DatePickerDialog over the reminder dialog.
        dialog.findViewById(R.id.currentDateCardView).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // January 31 of next year keeps the chosen date in the future.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 31);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's choice reach the reminder dialog before it is saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.titleET)).setText("Monthly words");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Its January alarm has fired and moved it on to the last day of February.
        Reminder reminder = ReminderDao.getAll().get(0);
        Calendar february = Calendar.getInstance();
        february.setTime(DateUtils.parseDate(reminder.startTime));
        // The day is set to 1 before the month changes, so a lenient Calendar never resolves
        // February 31 into early March; then the day is moved to February's actual last day, 28 or
        // 29.
        february.set(Calendar.DAY_OF_MONTH, 1);
        february.set(Calendar.MONTH, Calendar.FEBRUARY);
        february.set(Calendar.DAY_OF_MONTH, february.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Written back in the same toString form that store() uses.
        reminder.startTime = february.getTime().toString();
        reminder.repeatType = "Monthly";
        ReminderDao.save(reminder);
        // Firing the monthly reminder is what moves it on.
        publish(reminder);

        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        Calendar stored = Calendar.getInstance();
        stored.setTime(DateUtils.parseDate(ReminderDao.findById(String.valueOf(reminder.id)).startTime));
        // The stored start is expected in the month after the current one, on day 31 or on that
        // month's last day if it is shorter: from April it is May 31, from May it is June 30. The
        // year is not checked.
        assertEquals(Math.min(31, next.getActualMaximum(Calendar.DAY_OF_MONTH)), stored.get(Calendar.DAY_OF_MONTH));
        assertEquals(next.get(Calendar.MONTH), stored.get(Calendar.MONTH));
    }

    private static Reminder store(String message, Date start, String repeatType) {
        // Saves straight through ReminderDao and schedules no alarm; the other helpers read the id
        // that the save is expected to fill in, and the end time copies the start.
        Reminder reminder = new Reminder();
        reminder.message = message;
        reminder.startTime = start.toString();
        reminder.endTime = reminder.startTime;
        reminder.repeatType = repeatType;
        reminder.type = "App_Reminder";
        ReminderDao.save(reminder);
        return reminder;
    }

    private void publish(Reminder reminder) {
        // The intent carries only the id and message extras, the same pair assertAlarm() looks for
        // on scheduled alarms.
        Intent intent = new Intent(context, NotificationScheduler.TopgradeNotificationPublisher.class);
        intent.putExtra(NotificationScheduler.TopgradeNotificationPublisher.NOTIFICATION_ID, reminder.id);
        intent.putExtra(NotificationScheduler.TopgradeNotificationPublisher.MESSAGE, reminder.message);
        new NotificationScheduler.TopgradeNotificationPublisher().onReceive(context, intent);
    }

    /** The reminder's alarm is set at the time given and fires the publisher with its message. */
    private void assertAlarm(int id, Date at, String message) {
        // Scans every scheduled alarm for one whose saved intent carries this id; its trigger time
        // must equal the expected time to the millisecond, and the message doubles as the
        // assertion label.
        Intent fires = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra(NotificationScheduler.TopgradeNotificationPublisher.NOTIFICATION_ID, -1) == id) {
                assertEquals(message, at.getTime(), alarm.getTriggerAtMs());
                fires = intent;
            }
        }
        // If no alarm carries the id, fires is still null here and the test fails.
        assertEquals(message, fires.getStringExtra(NotificationScheduler.TopgradeNotificationPublisher.MESSAGE));
        assertEquals(NotificationScheduler.TopgradeNotificationPublisher.class.getName(), fires.getComponent().getClassName());
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog shown by posted work become the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static View firstRow(ReminderActivity activity) {
        ListView list = activity.findViewById(R.id.lvItems);
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView makes no child views until it is measured and laid out, so without these
        // calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Now, to the second, as a stored start time keeps it. */
    private static Date now() {
        return DateUtils.parseDate(new Date().toString());
    }

    private static Date inDays(int days) {
        // Negative days count backwards, as the boot test uses.
        return plus(now(), Calendar.DAY_OF_MONTH, days);
    }

    private static Date plus(Date date, int field) {
        return plus(date, field, 1);
    }

    /**
     * Calendar.add carries overflow into larger fields, so adding one month to January 31 gives
     * the last day of February.
     */
    private static Date plus(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
