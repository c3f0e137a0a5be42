/*
 * Builds three AppCompat alert dialogs from string resources. The first can start UpgradeActivity,
 * the second can open LoginDialog, and the third is an offline notice. In the first two, the
 * positive button is the only way on to the next screen, and the other button just dismisses.
 */
package com.pridevel.pridevel.utils;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.pridevel.pridevel.sceneMisc.UpgradeActivity;
import com.pridevel.pridevel.sceneOnlineResources.dialogs.LoginDialog;

/**
 * Short alerts shared by several screens.
 */
public class DialogUtils {

    /**
     * Tells the user the lesson needs the upgrade, with a button on to UpgradeActivity.
     */
    public static void showLockedDialog(final Activity activity) {
        // The support AlertDialog needs the activity to use an AppCompat theme, or building the
        // dialog throws.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.courses_locked_title)
                .setMessage(R.string.courses_locked_message)
                .setPositiveButton(R.string.courses_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is a plain start, so the current activity stays underneath it in
                        // the back stack.
                        activity.startActivity(new Intent(activity, UpgradeActivity.class));
                    }
                })
                .setNegativeButton(R.string.courses_not_now, null)
                .show();
    }

    /**
     * Asks the user to sign in, with a button on to the login dialog.
     */
    public static void showSignInPrompt(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(R.string.courses_sign_in_title)
                .setMessage(R.string.courses_sign_in_message)
                .setPositiveButton(R.string.courses_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // LoginDialog gets the framework fragment manager from getFragmentManager,
                        // not a support one, together with the activity.
                        LoginDialog loginDialog = new LoginDialog(activity.getFragmentManager(), activity);
                        loginDialog.show(activity);
                    }
                })
                .setNegativeButton(R.string.courses_not_now, null)
                .show();
    }

    /**
     * Tells the user there is no internet connection. The context must be an activity's.
     */
    public static void showOfflineDialog(Context context) {
        // A dialog needs a window token, and an application context does not have one.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_cloud_24dp)
                .setTitle(R.string.courses_offline_title)
                .setMessage(R.string.courses_offline_message)
                .setPositiveButton(R.string.courses_ok, null)
                .show();
    }
}
