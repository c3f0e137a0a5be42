// Stand-in for Google Mobile Ads: the ad request and its builder, whose build() makes the request.
// Only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {

    /** When the request was built, in epoch milliseconds. */
    final long createdAt;

    AdRequest(long createdAt) {
        this.createdAt = createdAt;
    }

    /** Builder of an ad request. */
    public static final class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest(System.currentTimeMillis());
        }
    }
}
