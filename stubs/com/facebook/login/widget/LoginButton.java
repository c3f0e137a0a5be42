// Stand-in for the Facebook SDK's LoginButton. There is no Facebook sign-in service here: a click
// answers with an error ("not available") unless a test has queued the next outcome with
// succeedNextLogin, cancelNextLogin or failNextLogin. The outcome comes back as an activity result
// (to the fragment given to setFragment, else straight to the CallbackManager), which then calls
// the registered FacebookCallback. Only the members the app calls, plus those test hooks.
package com.facebook.login.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LoginButton extends Button {

    /** The request code that Facebook login results come back under. */
    public static final int REQUEST_CODE = 64206;

    static final String EXTRA_TOKEN = "com.facebook.login.token";
    static final String EXTRA_ERROR = "com.facebook.login.error";

    private static boolean outcomeQueued;
    private static int nextResultCode;
    private static Intent nextResultData;

    private final List<String> readPermissions = new ArrayList<>();
    private Fragment fragment;
    private CallbackManager callbackManager;

    public LoginButton(Context context) {
        super(context);
        listenForClicks();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenForClicks();
    }

    private void listenForClicks() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click always logs in here, even with a current token, where the Facebook
                // button would offer to log out.
                login();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        readPermissions.addAll(permissions);
    }

    /** The fragment whose onActivityResult receives the login result. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String token = (data != null) ? data.getStringExtra(EXTRA_TOKEN) : null;
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken accessToken = new AccessToken(token);
                    AccessToken.setCurrentAccessToken(accessToken);
                    // Every requested read permission counts as granted, whereas the SDK reports
                    // only those the user granted.
                    callback.onSuccess(new LoginResult(accessToken, new HashSet<>(readPermissions)));
                } else {
                    String error = (data != null) ? data.getStringExtra(EXTRA_ERROR) : null;
                    callback.onError(new FacebookException(error != null ? error : "Facebook login failed"));
                }
                return true;
            }
        });
    }

    /** Test hook: the next login click succeeds with this access token. */
    public static synchronized void succeedNextLogin(String token) {
        outcomeQueued = true;
        nextResultCode = Activity.RESULT_OK;
        nextResultData = new Intent().putExtra(EXTRA_TOKEN, token);
    }

    /** Test hook: the next login click is cancelled by the user. */
    public static synchronized void cancelNextLogin() {
        outcomeQueued = true;
        nextResultCode = Activity.RESULT_CANCELED;
        nextResultData = null;
    }

    /** Test hook: the next login click fails with this message. */
    public static synchronized void failNextLogin(String message) {
        outcomeQueued = true;
        nextResultCode = Activity.RESULT_FIRST_USER;
        nextResultData = new Intent().putExtra(EXTRA_ERROR, message);
    }

    private void login() {
        final int resultCode;
        final Intent data;
        synchronized (LoginButton.class) {
            if (outcomeQueued) {
                resultCode = nextResultCode;
                data = nextResultData;
            } else {
                // No sign-in service to ask
                resultCode = Activity.RESULT_FIRST_USER;
                data = new Intent().putExtra(EXTRA_ERROR, "Facebook sign-in is not available");
            }
            outcomeQueued = false;
            nextResultData = null;
        }

        // The result arrives later, as it would from the login screen
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(resultCode, data);
            }
        });
    }

    private void deliver(int resultCode, Intent data) {
        if (fragment != null) {
            // A fragment that has gone away gets no result
            if (fragment.isAdded())
                fragment.onActivityResult(REQUEST_CODE, resultCode, data);
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(REQUEST_CODE, resultCode, data);
        }
    }
}
