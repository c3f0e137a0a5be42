/*
 * Sets up the toolbar and adds CoursesFragment to its container on the first creation. It then
 * starts MainMenuHandler's course load on every creation. Each menu item either starts one screen
 * or shows the login dialog, and consumes the event. Other items go to BaseActivity.
 */
package com.pridevel.pridevel.sceneMainMenu;

import ac.topgrade.android.languages.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.network.MainMenuHandler;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;
import com.pridevel.pridevel.sceneOnlineResources.dialogs.LoginDialog;
import com.pridevel.pridevel.sceneReminders.ReminderActivity;
import com.pridevel.pridevel.scenes.mainMenu.courses.CoursesFragment;

/**
 * The launcher. Hosts the course grid, starts the course list load and opens the other screens
 * from its menu.
 */
public class MainMenuActivity extends BaseActivity {
    /**
     * Kept in a field for the activity's lifetime. A new handler is made and load runs again on
     * every onCreate, including after a configuration change.
     */
    private MainMenuHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which look inside this layout.
        setContentView(R.layout.activity_main_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, where the items of main_menu are shown.
        setSupportActionBar(toolbar);

        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.coursesFragmentContainer, new CoursesFragment())
                    .commit();
        }

        // The loaded list lands in CourseRepository.courses, and RefreshRegistry then tells the
        // resumed CoursesFragment to rebuild its grid.
        handler = new MainMenuHandler();
        handler.load(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each branch returns true to mark the item handled.
        if (id == R.id.action_online_resources) {
            startActivity(new Intent(this, OnlineResourcesActivity.class));
            return true;
        } else if (id == R.id.action_reminders) {
            startActivity(new Intent(this, ReminderActivity.class));
            return true;
        } else if (id == R.id.action_upgrade) {
            startActivity(new Intent(this, UpgradeActivity.class));
            return true;
        } else if (id == R.id.action_login) {
            // The dialog gets the platform fragment manager, not the support one used for
            // CoursesFragment.
            LoginDialog dialog = new LoginDialog(getFragmentManager(), this);
            dialog.show(this);
            return true;
        }
        // Ids not matched above fall through to BaseActivity.
        return super.onOptionsItemSelected(item);
    }
}
