/*
 * Creates the process-wide database helper and an interstitial ad at startup and exposes both as
 * static fields. Callers that might run before onCreate use getDatabase instead, which builds the
 * helper on demand and keeps it for later callers.
 */
package com.pridevel.pridevel.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.pridevel.pridevel.database.DatabaseHelper;

/**
 * Holds the app-wide database helper and interstitial ad, both made when the app starts.
 */
public class MainApplication extends Application {

    public static DatabaseHelper database;
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();

        database = new DatabaseHelper(getApplicationContext());

        interstitialAd = new InterstitialAd(getApplicationContext());
        // Loading begins once per process here; nothing in this class reloads the ad after it is
        // shown.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The shared helper, or a new one for the given context when the application has not made it
     * (a receiver started before onCreate, for example).
     */
    public static DatabaseHelper getDatabase(Context context) {
        if (database == null) {
            database = new DatabaseHelper(context.getApplicationContext());
        }
        return database;
    }
}
