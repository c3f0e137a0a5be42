// Stand-in for Google Mobile Ads: the full-screen interstitial ad. There is no ad network here: a
// load makes an (empty) ad ready at once, and showing it opens and closes it straight away, telling
// the listener each step. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private AdRequest loadedRequest;

    /**
     * No ad unit id is needed; the library's loadAd throws IllegalStateException without one.
     */
    public InterstitialAd(Context context) {
        if (context == null)
            throw new IllegalArgumentException("InterstitialAd needs a context");
    }

    /** Sets the listener that hears about loading, opening and closing. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request; the listener hears onAdLoaded() once it is ready. */
    public void loadAd(AdRequest request) {
        if (request == null)
            throw new IllegalArgumentException("InterstitialAd needs an ad request");

        loadedRequest = request;
        // Reported synchronously here; the library reports it later, asynchronously.
        if (listener != null)
            listener.onAdLoaded();
    }

    /** Whether a loaded ad is ready to show. */
    public boolean isLoaded() {
        return loadedRequest != null;
    }

    /** Shows the loaded ad once: the listener hears onAdOpened() and then onAdClosed(). */
    public void show() {
        if (loadedRequest == null)
            return;

        // An interstitial is shown only once; a new one has to be loaded afterwards
        loadedRequest = null;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
