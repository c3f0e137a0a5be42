// Stand-in for Google Mobile Ads: the ad listener (served as com.google.android.gms.ads.a_2).
// Only the members the app calls or overrides.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** An ad finished loading. */
    public abstract void a();

    /** An ad was opened (shown full screen). */
    public abstract void b();

    /** An ad failed to load, with the error code. */
    public abstract void a(int errorCode);

    /** The shown ad was closed. */
    public abstract void c();

    /** The user left the app from the ad. */
    public abstract void d();
}
