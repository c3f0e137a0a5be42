// Stand-in for Google sign-in: the account a sign-in returned. Only the members the app calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;
    private final String email;

    GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    /** The ID token, or null when the sign-in did not ask for one. */
    public String getIdToken() {
        return idToken;
    }

    /** The email, or null when the sign-in did not ask for it. */
    public String getEmail() {
        return email;
    }
}
