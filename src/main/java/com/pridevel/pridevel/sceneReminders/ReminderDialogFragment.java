/*
 * Shows a dialog to create or edit a reminder's message, date, time and repeat type, then saves it
 * and schedules its alarm on Save. newInstance stores the id in a static field, and onCreateDialog
 * reads it through loadReminder, so the id used is whichever newInstance set last. The pickers and
 * the spinner only change the in-memory reminder. The Save button alone writes to the database and
 * calls NotificationScheduler.schedule. Save is wired in the show listener, replacing
 * AlertDialog's default close-on-click, so a rejected message leaves the dialog open.
 */
package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.database.dao.ReminderDao;
import com.pridevel.pridevel.database.model.ApiResponse;
import com.pridevel.pridevel.database.model.Reminder;
import com.pridevel.pridevel.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A reminder creation dialog fragment
 */

public class ReminderDialogFragment extends DialogFragment {
    AlertDialog dialog;
    /**
     * The reminder being edited; every picker and the spinner write into it until Save stores it.
     */
    Reminder reminder;
    EditText messageInput;
    TextView errorText;
    TextView dateText;
    TextView timeText;
    CardView dateCard;
    CardView timeCard;

    Spinner repeatSpinner;

    /**
     * Static, so it is shared by all instances and is not kept in the fragment's saved state.
     */
    private static String reminderId;

    public static ReminderDialogFragment newInstance(String reminderId) {
        ReminderDialogFragment.reminderId = reminderId;
        return new ReminderDialogFragment();
    }

    private void loadReminder(String reminderId) {
        if (reminderId != null) {
            // An existing id loads the stored reminder; a null id builds a new one set to the
            // current moment.
            reminder = ReminderDao.findById(reminderId);
        } else {
            reminder = new Reminder();
            // Times are kept as Date.toString text and read back with DateUtils.parseDate wherever
            // they are used.
            reminder.startTime = Calendar.getInstance().getTime().toString();
            // endTime starts equal to startTime; the date picker keeps them equal, and the monthly
            // repeat in NotificationScheduler reads endTime as the day the user picked.
            reminder.endTime = reminder.startTime;
            reminder.repeatType = ReminderDao.repeatTypes.get(1);
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.value = String.valueOf(ConnectivityUtils.getSignedInRemoteId());
            reminder.response = apiResponse;
            reminder.type = "App_Reminder";
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before the views are filled, since the text, time, date and spinner all read
        // from reminder.
        loadReminder(reminderId);

        View addReminderView = getActivity().getLayoutInflater().inflate(R.layout.reminder_dialog, null);
        messageInput = (EditText) addReminderView.findViewById(R.id.titleET);

        dateText = (TextView) addReminderView.findViewById(R.id.currentDateTV);
        timeText = (TextView) addReminderView.findViewById(R.id.currentTimeTV);
        dateCard = (CardView) addReminderView.findViewById(R.id.currentDateCardView);
        timeCard = (CardView) addReminderView.findViewById(R.id.currentTimeCardView);

        errorText = (TextView) addReminderView.findViewById(R.id.errorTV);
        repeatSpinner = (Spinner) addReminderView.findViewById(R.id.repeatTypesSpinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The Save button gets a null listener here; its real handler is attached once the dialog
        // is shown.
        dialog = builder
                .setIcon(R.drawable.ic_notifications_app_24dp)
                .setTitle("Reminder")
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .setView(addReminderView)
                .create();

        Window window = dialog.getWindow();
        if (window != null) {
            // The window resizes when the keyboard opens, so the fields are not covered.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        messageInput.setText(reminder.message);
        Date date = DateUtils.parseDate(reminder.startTime);
        String timeString = DateUtils.formatTime(date);
        timeText.setText(timeString);

        timeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startTime is read at click time, so the picker opens at the last time chosen,
                // not the time at dialog creation.
                Date date = DateUtils.parseDate(reminder.startTime);
                Calendar mCurrentTime = Calendar.getInstance();
                mCurrentTime.setTime(date);
                int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mCurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Only the hour and minute change and the date stays. The label is
                        // two-digit 24-hour text, so 7 and 5 show as "07:05".
                        Date newEventTime = DateUtils.withTime(DateUtils.parseDate(reminder.startTime), selectedHour, selectedMinute);
                        reminder.startTime = newEventTime.toString();
                        String val = String.format(Locale.US, "%02d:%02d", selectedHour, selectedMinute);
                        timeText.setText(val);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        String dateString = DateUtils.formatDate(date);
        dateText.setText(dateString);
        dateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date date = DateUtils.parseDate(reminder.startTime);
                Calendar mCurrentDate = Calendar.getInstance();
                mCurrentDate.setTime(date);
                int year = mCurrentDate.get(Calendar.YEAR);
                int month = mCurrentDate.get(Calendar.MONTH);
                // Calendar months count from zero, which is what DatePickerDialog expects, so the
                // month goes in unchanged.
                int dayOfMonth = mCurrentDate.get(Calendar.DATE);
                DatePickerDialog mDatePicker;
                mDatePicker = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        Date oldDate = DateUtils.parseDate(reminder.startTime);
                        // Only the date changes and the time of day is kept.
                        Date newDate = DateUtils.withDate(oldDate, selectedYear, selectedMonth, selectedDay);
                        reminder.startTime = newDate.toString();
                        // endTime keeps the picked date, the day a monthly repeat comes back to
                        reminder.endTime = reminder.startTime;
                        Date newSelectedDate = DateUtils.parseDate(reminder.startTime);
                        String dateString = DateUtils.formatDate(newSelectedDate);
                        dateText.setText(dateString);
                    }
                }, year, month, dayOfMonth);
                // Setting the minimum one second before now keeps today selectable while blocking
                // earlier days; a time earlier today can still be chosen, and Save handles that
                // case.
                mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                mDatePicker.show();
            }
        });

        ArrayAdapter dataAdapter = new ArrayAdapter(addReminderView.getContext(), android.R.layout.simple_spinner_dropdown_item, ReminderDao.repeatTypes);
        repeatSpinner.setAdapter(dataAdapter);
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner lists repeatTypes itself, so a position maps to the same index in
                // that list.
                reminder.repeatType = ReminderDao.repeatTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* Do Nothing */ }
        });
        // The listener is set before the selection, so the spinner's first selection event writes
        // back the value it already holds.
        int spinnerPosition = ReminderDao.repeatTypes.indexOf(reminder.repeatType);
        repeatSpinner.setSelection(spinnerPosition);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replacing the button's listener drops the default close, so only the explicit
                // dismiss calls close the dialog.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboard(view);

                        final String titleValue = messageInput.getText().toString();
                        // Each attempt first clears any red marking from an earlier empty attempt.
                        messageInput.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                        // Only an empty string is rejected; a message of just spaces passes.
                        if (titleValue.isEmpty()) {
                            errorText.setText("You need to enter a notification message");
                            messageInput.setBackgroundColor(getResources().getColor(R.color.red_light));
                            return;
                        }

                        reminder.message = titleValue;

                        // save runs before the date adjustment below, so the stored startTime
                        // stays the chosen one. Its returned row value becomes the alarm's id.
                        long result = ReminderDao.save(reminder);
                        Date eventDate = DateUtils.parseDate(reminder.startTime);

                        Date today = Calendar.getInstance().getTime();
                        Calendar todayCal = Calendar.getInstance();
                        todayCal.setTime(today);
                        Calendar eventCal = Calendar.getInstance();
                        eventCal.setTime(eventDate);

                        // A past time moves to today with the same time of day. At 15:00 on 10
                        // Mar, a pick of 8 Mar 09:00 becomes 10 Mar 09:00. That is still past, so
                        // the alarm fires at once.
                        if (eventCal.before(todayCal)) {
                            int day = todayCal.get(Calendar.DAY_OF_MONTH);
                            int month = todayCal.get(Calendar.MONTH);
                            int year = todayCal.get(Calendar.YEAR);
                            eventCal.set(Calendar.DAY_OF_MONTH, day);
                            eventCal.set(Calendar.MONTH, month);
                            eventCal.set(Calendar.YEAR, year);
                        }

                        Date triggerTime = eventCal.getTime();
                        if (triggerTime == null) {
                            dialog.dismiss();
                            return;
                        }

                        long triggerAtMillis = triggerTime.getTime();
                        NotificationScheduler scheduler = new NotificationScheduler();
                        // The long from save is cast to int to serve as the notification id and
                        // PendingIntent request code.
                        scheduler.schedule(view.getContext(), triggerAtMillis, (int) result, reminder.message);

                        dialog.dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    // Hides the soft keyboard
    private void hideKeyboard(View view) {
        // The dialog's context supplies the input method service.
        Context context = dialog.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The window token of the pressed button tells the service which window's keyboard to
            // hide; 0 passes no flags.
            IBinder windowToken = view.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
