// Stand-in for Google Mobile Ads: the ad request (served as com.google.android.gms.ads.c) and its
// builder c.a_2, whose a() builds the request. Only the members the app calls.
package com.google.android.gms.ads;

public final class c {

    /** When the request was built, in epoch milliseconds. */
    final long createdAt;

    c(long createdAt) {
        this.createdAt = createdAt;
    }

    /** Builder of an ad request. */
    public static final class a_2 {

        /** Builds the request. */
        public c a() {
            return new c(System.currentTimeMillis());
        }
    }
}
