// Stand-in for Google sign-in: the screen GoogleSignInClient.getSignInIntent starts. It shows
// nothing and finishes at once with the sign-in result (the queued account, else status 12500).
// Needs a manifest entry (theme @android:style/Theme.NoDisplay).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        GoogleSignInAccount account = GoogleSignIn.takeNextAccount();
        Intent result = new Intent();

        if (account == null) {
            result.putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignIn.STATUS_SIGN_IN_FAILED);
            setResult(RESULT_CANCELED, result);
        } else {
            // Only what the options asked for is handed back
            result.putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignIn.STATUS_SUCCESS);
            if (request.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID) != null)
                result.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, account.getIdToken());
            if (request.getBooleanExtra(GoogleSignIn.EXTRA_EMAIL_REQUESTED, false))
                result.putExtra(GoogleSignIn.EXTRA_EMAIL, account.getEmail());
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
