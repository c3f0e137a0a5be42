// Stand-in for Google sign-in. There is no Google sign-in service here: a sign-in fails with status
// 12500 (sign-in not available) unless a test has queued the next account with setNextAccount.
// Only the members the app calls, plus that test hook.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    static final String EXTRA_SERVER_CLIENT_ID = "googleSignIn.serverClientId";
    static final String EXTRA_EMAIL_REQUESTED = "googleSignIn.emailRequested";
    static final String EXTRA_STATUS = "googleSignIn.status";
    static final String EXTRA_ID_TOKEN = "googleSignIn.idToken";
    static final String EXTRA_EMAIL = "googleSignIn.email";

    static final int STATUS_SUCCESS = 0;
    /** Sign-in failed: no sign-in service on this device. */
    static final int STATUS_SIGN_IN_FAILED = 12500;
    /** The user left the sign-in screen. */
    static final int STATUS_SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount nextAccount;

    private GoogleSignIn() {
        throw new AssertionError("No instances");
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Reads a sign-in result: the account, or an ApiException with the status code. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null)
            return Task.forException(new ApiException(STATUS_SIGN_IN_CANCELLED));

        int status = data.getIntExtra(EXTRA_STATUS, STATUS_SIGN_IN_CANCELLED);
        if (status != STATUS_SUCCESS)
            return Task.forException(new ApiException(status));

        return Task.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_EMAIL)));
    }

    /** Test hook: the next sign-in returns an account with this ID token and email. */
    public static synchronized void setNextAccount(String idToken, String email) {
        nextAccount = new GoogleSignInAccount(idToken, email);
    }

    /** The queued account, once; null when none is queued. */
    static synchronized GoogleSignInAccount takeNextAccount() {
        GoogleSignInAccount account = nextAccount;
        nextAccount = null;
        return account;
    }
}
