// Stand-in for Google Mobile Ads: the ad listener. Only the members the app calls or overrides.
package com.google.android.gms.ads;

/**
 * Callbacks are abstract here; the library's have empty bodies.
 */
public abstract class AdListener {

    /** An ad finished loading. */
    public abstract void onAdLoaded();

    /** An ad was opened (shown full screen). */
    public abstract void onAdOpened();

    /** An ad failed to load, with the error code. */
    public abstract void onAdFailedToLoad(int errorCode);

    /** The shown ad was closed. */
    public abstract void onAdClosed();

    /** The user left the app from the ad. */
    public abstract void onAdLeftApplication();
}
