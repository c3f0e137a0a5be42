/*
 * Lists the saved reminders from a cursor over all reminder rows, and shows a hint text instead
 * when there are none. The add button opens ReminderDialogFragment with no id. A row's edit button
 * opens it with that row's id, and each open logs an analytics event. A row's delete button asks
 * for confirmation before calling ReminderDao.delete. The activity registers with ReminderEventBus
 * in onCreate and unregisters in onDestroy; onRemindersChanged reloads the cursor into the
 * adapter. The activity owns the cursor: it closes the old one before each replacement and closes
 * the last one in onDestroy.
 */
package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.languages.R;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridevel.pridevel.database.dao.ReminderDao;
import com.pridevel.pridevel.core.events.ReminderActionListener;
import com.pridevel.pridevel.core.events.ReminderEventBus;
import com.pridevel.pridevel.application.BaseActivity;

/**
 * A reminders list screen
 */
public class ReminderActivity extends BaseActivity implements ReminderActionListener, ReminderCallbacks {
    FirebaseAnalytics analytics;
    /**
     * Shared by onStart, onRemindersChanged and onDestroy; each place that replaces it closes the
     * previous one first.
     */
    Cursor reminderCursor;
    private ReminderListAdapter adapter;
    ListView reminderList;
    TextView emptyWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        reminderList = (ListView) findViewById(R.id.lvItems);
        emptyWarning = (TextView) findViewById(R.id.noEntitiesWarningText);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // Set Floating Button Function
        android.support.design.widget.FloatingActionButton fab = (android.support.design.widget.FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderDialog(null);
            }
        });

        // Makes this activity the listener whose onRemindersChanged reloads the list; it is paired
        // with unregister in onDestroy.
        ReminderEventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReminderEventBus.unregister(this);
        if (reminderCursor != null) {
            reminderCursor.close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Load all the reminder data, closing the cursor of an earlier start
        if (reminderCursor != null) {
            reminderCursor.close();
        }
        // A fresh query on every start, so coming back from another screen shows rows changed
        // meanwhile.
        reminderCursor = ReminderDao.queryAll();
        emptyWarning.setText("Set a notification reminder by clicking the plus button below.");

        //populate adapter with cursor
        adapter = new ReminderListAdapter(this.getApplicationContext(), reminderCursor, 0);
        // The adapter forwards each row's edit and delete clicks here; without this the buttons do
        // nothing, since the adapter skips a null listener.
        adapter.listener = this;
        reminderList.setAdapter(adapter);

        //make selected item in list view highlighted
        reminderList.setSelector(R.drawable.selector);
        reminderList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Exactly one of the list and the hint is visible: zero rows shows the hint, any rows show
        // the list.
        if (reminderCursor.getCount() == 0) {
            reminderList.setVisibility(View.GONE);
            emptyWarning.setVisibility(View.VISIBLE);
        } else {
            emptyWarning.setVisibility(View.GONE);
            reminderList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null id makes the dialog build a new reminder, and an id loads that reminder for editing.
     * Creating and editing log the same analytics values, so the event does not tell them apart.
     */
    private void showReminderDialog(String reminderId) {
        DialogFragment newFragment = ReminderDialogFragment.newInstance(reminderId);
        newFragment.show(getFragmentManager(), "dialog");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "reminder_opened");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "reminder_opened");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reminder");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onEditReminder(String reminderId) {
        showReminderDialog(reminderId);
    }

    @Override
    public void onDeleteReminder(final String reminderId) {
        new AlertDialog.Builder(this)
                .setTitle("Cancel Reminder")
                .setMessage("Would you like to cancel this reminder?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the delete call happens here; the rows on screen change when
                        // onRemindersChanged or the next onStart queries again.
                        ReminderDao.delete(ReminderActivity.this.getApplicationContext(), reminderId);
                    }
                })
                .setNegativeButton("No", null).setIcon(R.drawable.ic_notifications_app_24dp)
                .show();
    }

    @Override
    public void onRemindersChanged() {
        // The isClosed check makes a repeat close harmless. The query runs again even when the old
        // cursor was null.
        if (reminderCursor != null && !reminderCursor.isClosed()) {
            reminderCursor.close();
        }

        reminderCursor = ReminderDao.queryAll();
        // Points the adapter at the new rows and refreshes the list. The visibility check below
        // then uses the new row count.
        adapter.changeCursor(reminderCursor);
        if (reminderCursor.getCount() == 0) {
            reminderList.setVisibility(View.GONE);
            emptyWarning.setVisibility(View.VISIBLE);
        } else {
            reminderList.setVisibility(View.VISIBLE);
            emptyWarning.setVisibility(View.GONE);
        }
    }
}
