/*
 * Shows the high score list for one quiz. It chooses between online scores passed in the launching
 * intent and offline scores loaded from OfflineScoreStore for the quiz index in the intent.
 * onCreate reads the extras and preferences, wires the done button and the reload listener on the
 * shared interstitial ad, and registers with UpdateRegistry; onStart and each update() call then
 * rebuild the list through refreshList. A non-empty online list always wins, and the sync and
 * delete menu items are hidden in that case whether the menu is built before or after the list.
 * Closing the screen may show the shared interstitial first when the device is offline.
 */
package com.pridevel.pridevel.sceneScore;

import ac.topgrade.android.languages.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.events.UpdateListener;
import com.pridevel.pridevel.core.events.UpdateRegistry;
import com.pridevel.pridevel.database.model.HighScore;
import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.database.services.OfflineScoreStore;
import com.pridevel.pridevel.data.queries.QuizQueries;
import com.pridevel.pridevel.util.DialogHelper;

import java.util.ArrayList;

public class HighScoreActivity extends BaseActivity implements UpdateListener
{
    //region Variable Declaration
    //Members
    private int quizDbIndex;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu is built, which is why
     * hideSyncMenuItems checks both before touching them.
     */
    private MenuItem syncMenuItem;
    private MenuItem deleteMenuItem;
    /**
     * Taken from the mOnlineScoreModel extra, so it is null when the caller passes none; when
     * non-empty it takes priority over offlineScores in refreshList.
     */
    private ArrayList<HighScore> onlineScores;
    /**
     * Loaded only when quizDbIndex is not -2; otherwise it stays null and the empty view shows
     * unless online scores exist.
     */
    private ArrayList<HighScore> offlineScores;

    //Shared Preferences
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Read from preferences in onCreate, defaulting to false when the key is absent.
     */
    Boolean hasProfessionalUpgrade = false;

    //endregion



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Initialisation
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_score);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The back arrow set here is handled as android.R.id.home in onOptionsItemSelected, which
        // routes it to onBackPressed.
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar()!=null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Initialise preferences
        preferences = this.getSharedPreferences("PrideVelPreferences", MODE_PRIVATE);
        editor = preferences.edit();

        //Fetch user setting
        hasProfessionalUpgrade= preferences.getBoolean("userHasPurchasedProfessionalUpgrade", false);

        //Get passed data
        Intent intent = getIntent();
        // -2 is the sentinel for no offline quiz index, so a caller that passes only online scores
        // never triggers a local load in refreshList.
        quizDbIndex = intent.getIntExtra("mOfflineQuizDbIndex", -2);
        onlineScores = (ArrayList)intent.getSerializableExtra("mOnlineScoreModel");

        //Setup onclick listeners
        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                close();
            }
        });

        //Crude way to get interstitial ads to reload
        MainApplication.interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Requests a fresh ad as soon as the shown one is dismissed, so a later close()
                // can find isLoaded() true again; setting the listener on the shared static ad
                // replaces any listener set on it before.
                MainApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdFailedToLoad(int i) {}
            @Override
            public void onAdLeftApplication() {}
        });

        //SubscribeToUpdates
        UpdateRegistry.register(this);
    }

    @Override
    protected void onDestroy()
    {
        //UnSubscribeFromUpdates
        UpdateRegistry.unregister(this);

        super.onDestroy();
    }

    /**
     * The interstitial is shown only when there is no network connection and an ad is already
     * loaded; finish() runs in both cases.
     */
    private void close()
    {
        //If network not available, show interstital
        if (!ConnectivityUtils.isConnected(getApplicationContext()) && MainApplication.interstitialAd.isLoaded())
            MainApplication.interstitialAd.show();
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Rebuilding on every start reloads offline scores from the store, so changes made while
        // the activity was stopped appear on return.
        refreshList();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        close();
    }

    /**
     * Example: launched with quizDbIndex 7 and no online extra, the where clause is
     * "score_corresponding_quiz = 7" and any rows it returns are shown; with a non-empty online
     * list the offline rows are still loaded but not displayed.
     */
    private void refreshList()
    {
        //Load Local Scores if needbe
        if (quizDbIndex != -2)
        {
            //Build where clause
            String whereClause = "score_corresponding_quiz = " + quizDbIndex;

            //Load with local where clause
            offlineScores = OfflineScoreStore.loadScores(getBaseContext(), whereClause, null, true, false, null);
        }

        ListView listView = (ListView) findViewById(R.id.lvItems);
        View empty = findViewById(R.id.empty);

        //Show Online scores
        if (onlineScores!=null && onlineScores.size()>0)
        {
            HighScoreAdapter highScoreAdapter = new HighScoreAdapter(getBaseContext(), onlineScores, this);
            listView.setAdapter(highScoreAdapter);
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            //Hide menu sync options
            hideSyncMenuItems();
        }
        //Show local scores if needbe
        else if (offlineScores!=null && offlineScores.size()>0)
        {
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            //Set dataSource
            HighScoreAdapter highScoreAdapter = new HighScoreAdapter(getBaseContext(), offlineScores, this);
            listView.setAdapter(highScoreAdapter);
        }
        else
        {
            // Reached when both sources are null or empty.
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both items together, and does nothing until onCreateOptionsMenu has assigned them;
     * onCreateOptionsMenu repeats the online check to cover a refresh that ran before the menu
     * existed.
     */
    private void hideSyncMenuItems()
    {
        if (deleteMenuItem != null && syncMenuItem != null)
        {
            deleteMenuItem.setVisible(false);
            syncMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inflate menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.high_score_menu, menu);

        //Get menu items
        syncMenuItem = menu.findItem(R.id.action_sync);
        deleteMenuItem = menu.findItem(R.id.action_delete);

        //If online scores loaded, don't allow sync
        if (onlineScores !=null && onlineScores.size()>0)
        {
            hideSyncMenuItems();
        }

        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();

        // Three outcomes: an online id plus a signed-in remote id above zero opens the sync
        // dialog, an online id without a sign-in shows a login prompt, and a null or empty online
        // id falls through to showSyncDialog.
        if (id == R.id.action_sync)
        {
            //Try and get the quiz's online id
            String onlineId = QuizQueries.getOnlineId(String.valueOf(quizDbIndex));

            //Check who is signed in
            int signedInRemoteId = ConnectivityUtils.getSignedInRemoteId();

            // The sync dialog needs both a non-empty online id and a signed-in player.
            if (onlineId !=null && !onlineId.isEmpty() && signedInRemoteId>0)
                DialogHelper.showSyncQuizDialog(HighScoreActivity.this, onlineId, String.valueOf(quizDbIndex));
            else if (onlineId !=null && !onlineId.isEmpty())
                DialogHelper.showDialog(HighScoreActivity.this, "Score Sync", "You need to login to sync your scores. Open the main menu drawer to login.", R.drawable.ic_supervisor_account_24dp);
            else
                DialogHelper.showSyncDialog(this);
        }
        else if(id == R.id.action_delete)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you would like to delete the offline scores for this resource?");
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // Deletes by the quiz index passed as a string; this handler does not rebuild
                    // the list itself, that happens on the next update() or onStart.
                    OfflineScoreStore.deleteScores(getApplicationContext(), String.valueOf(quizDbIndex));
                }
            });
            // A null listener means the button only dismisses the dialog.
            builder.setNeutralButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (id == android.R.id.home)
        {
            // Sends the toolbar arrow through onBackPressed so it takes the same close() path as
            // the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void update()
    {
        // The UpdateListener callback; it rebuilds the list from the current online list and the
        // store.
        refreshList();
    }
}
