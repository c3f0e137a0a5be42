// Stand-in for Google sign-in: what a sign-in asks for (an ID token for a server, the email).
// Only the members the app calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** Plain sign-in: no ID token, no email. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean emailRequested;

    GoogleSignInOptions(String serverClientId, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {

        private String serverClientId;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.emailRequested = options.emailRequested;
        }

        /** Asks for an ID token that the server with this client id can check. */
        public Builder requestIdToken(String serverClientId) {
            // Any value is taken here, null included, overwriting an earlier id; the library
            // rejects empty ids and a second different one.
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
