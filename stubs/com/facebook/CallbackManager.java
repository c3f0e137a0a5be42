// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the login callback
// registered for their request code. Only the members the app and the LoginButton stand-in call.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Receives the activity results for one request code. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Passes the result on; false when no callback is registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // No fallback here; the SDK's manager also tries statically registered callbacks.
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
