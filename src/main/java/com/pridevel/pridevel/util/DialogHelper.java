/*
 * Shows Android AlertDialogs for plain messages and for sending a quiz's offline scores to its
 * online resource. showAlert and showSyncDialog go through showDialog, which drops the request
 * when the activity is null or finishing. showSyncQuizDialog counts unsynced scores through
 * ScoreRepository and answers a count of zero with a plain alert. Otherwise it asks for
 * confirmation, and on Sync it starts syncScores and turns the callback's status into one of three
 * alerts, each passing through the same guard again.
 */
package com.pridevel.pridevel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pridevel.pridevel.network.score.ScoreRepository;

/**
 * Plain message dialogs, and the dialogs that sync a resource's offline scores.
 */
public class DialogHelper
{
    /**
     * A title and message with a Close button; nothing is shown for a finishing activity.
     */
    public static void showAlert(Activity activity, String title, String message)
    {
        // Icon 0 is passed through to setIcon, which then shows no icon.
        DialogHelper.showDialog(activity, title, message, 0);
    }

    /**
     * As showAlert, with an icon (a drawable id; 0 shows none).
     */
    public static void showDialog(Activity activity, String title, String message, int icon)
    {
        // The check happens at show time, so a sync result that arrives after the screen has
        // closed shows nothing instead of opening a dialog on a dying window.
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        // The Close button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * For a resource that is not online: its scores can't be synced until it is uploaded.
     */
    public static void showSyncDialog(Activity activity)
    {
        DialogHelper.showAlert(activity, "Score Sync",
                "Only scores of online resources can be synced. Upload this resource from the online resources screen first, then sync its scores.");
    }

    /**
     * Asks whether to send the offline scores of the local quiz quizIndex to the online resource
     * onlineId, sends them, and shows the outcome.
     */
    public static void showSyncQuizDialog(final Activity activity, final String onlineId, final String quizIndex)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        // The count is read once, when the dialog opens, and is used only for the message and the
        // zero check; syncScores is given quizIndex, not this list.
        int count = ScoreRepository.unsyncedScores(activity, quizIndex).size();

        // With nothing to send, the user gets a plain alert and no confirmation step.
        if (count == 0)
        {
            DialogHelper.showAlert(activity, "Score Sync", "All scores of this resource are already synced.");
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("Score Sync")
                .setMessage("Send " + count + " offline score(s) of this resource to your account?")
                .setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // This runs only after the user taps Sync; Cancel just dismisses the
                        // dialog.
                        new ScoreRepository(activity.getApplicationContext()).syncScores(activity, onlineId, quizIndex, new ScoreRepository.SyncCallback() {

                            @Override
                            public void onScoresSynced(int statusCode, int synced)
                            {
                                // Any 2xx status counts as success, and the number shown is the
                                // callback's synced value rather than the count offered above.
                                if (statusCode >= 200 && statusCode < 300)
                                {
                                    DialogHelper.showAlert(activity, "Score Sync", synced + " score(s) synced.");
                                }
                                else if (statusCode == -1)
                                {
                                    // A status of -1 gets the connection message; every other
                                    // non-2xx status, such as 401 or 500, falls through to the
                                    // generic failure below.
                                    DialogHelper.showAlert(activity, "Score Sync Failed", "Please check your internet connection and try again.");
                                }
                                else
                                {
                                    DialogHelper.showAlert(activity, "Score Sync Failed", "The scores could not be synced, please try again. If the problem persists please contact us.");
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
