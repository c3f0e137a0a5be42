/*
 * Registers a user either through an email form or by passing a Facebook or Google sign-in token
 * to the server. The email route checks the four fields in a fixed order, saves the email to
 * shared preferences and sends a RegisterBody through AccountService. The social routes show a
 * loading view, run the provider's sign-in flow and hand the resulting token to
 * AuthClient.loginWithSocial. Provider results come through onActivityResult: the Google request
 * code goes to handleGoogleSignInResult and every other code goes to the Facebook callback
 * manager. Server outcomes arrive through the listener methods, which either dismiss the dialog or
 * restore the form with a message in errorText.
 */
package com.pridevel.pridevel.sceneOnlineResources.register;

import ac.topgrade.android.languages.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pridevel.pridevel.core.util.ApiConfig;
import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.database.model.ApiResponse;
import com.pridevel.pridevel.network.oauth.AuthClient;
import com.pridevel.pridevel.network.oauth.SocialLoginListener;
import com.pridevel.pridevel.network.account.AccountService;
import com.pridevel.pridevel.network.account.AuthResultListener;
import com.pridevel.pridevel.network.auth.RegisterBody;

import java.util.Arrays;

/**
 * Registration dialog with two routes: an email form sent through AccountService, or Facebook and
 * Google sign-in whose tokens go to AuthClient.loginWithSocial.
 */
public class RegisterDialog extends DialogFragment implements SocialLoginListener, AuthResultListener {

    EditText usernameField = null;
    EditText emailField = null;
    EditText passwordField = null;
    EditText confirmPasswordField = null;

    LoginButton facebookLoginButton;
    CallbackManager callbackManager;
    GoogleSignInClient googleSignInClient;
    /**
     * onActivityResult sends results carrying this code to the Google handler and passes all
     * others to callbackManager.
     */
    int googleSignInRequestCode = 170;

    AlertDialog dialog = null;

    /**
     * Created on the first social login from the current activity and reused after that.
     */
    AuthClient socialLoginHandler;
    /**
     * Created on the first email registration in registerUser and reused for later attempts.
     */
    AccountService registerService;
    TextView errorText = null;

    public RegisterDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * The title is a string resource id, stored in the arguments and passed to setTitle in
     * onCreateDialog.
     */
    public static RegisterDialog newInstance(int title) {
        RegisterDialog frag = new RegisterDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Keeps a retained dialog from being dismissed when the view is destroyed
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Expects the fragment to come from newInstance, which supplies the arguments bundle
        // holding the title.
        int title = getArguments().getInt("title");

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View regform = layoutInflater.inflate(R.layout.register_dialog, null);
        // Retaining the instance keeps the listeners, clients and callbackManager alive across
        // configuration changes while a sign-in flow is running.
        setRetainInstance(true);

        usernameField = regform.findViewById(R.id.EditText_Username1);
        emailField = regform.findViewById(R.id.EditText_Email1);
        passwordField = regform.findViewById(R.id.EditText_Pwd1);
        confirmPasswordField = regform.findViewById(R.id.EditText_Pwd2);
        errorText = regform.findViewById(R.id.TextView_RegisterProblem);

        View button = regform.findViewById(R.id.emailLoginButton);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String username = usernameField.getText().toString();
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // Each click first resets all four backgrounds to white, so only the field that
                // fails now is shown red.
                usernameField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                emailField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                passwordField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                confirmPasswordField.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                // Checking stops at the first failure, in this order: username, empty email, email
                // pattern, password, confirmation. For example, a valid username with email "bob@"
                // marks the email field with the valid-email message, and the passwords are not
                // checked.
                if (username.isEmpty()) {

                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_a_username);
                    usernameField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else if (email.isEmpty()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_an_email);
                    emailField.setBackgroundColor(getResources().getColor(R.color.red_light));
            
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.enter_a_valid_email);
                    emailField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else if (password.isEmpty()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_a_password);
                    passwordField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else if (!password.equals(confirmPassword)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.your_passwords_dont_match);
                    confirmPasswordField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else {

                    registerUser(view.getContext(), username, email, password, confirmPassword);
                }
            }
        });


        // Only a Close button is added; the email form is submitted by the layout's own
        // emailLoginButton.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(title)
                .setNegativeButton(R.string.close, null)
                .setView(regform).create();

        if (dialog.getWindow() != null) {
            // Resizes the window when the keyboard opens, so the lower form fields can still be
            // reached.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        final View facebookButton = regform.findViewById(R.id.facebook_login_button);

        // The layout's own Facebook button shows the loading view and then clicks the SDK
        // LoginButton, which starts the login flow handled by the callback below.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoading(true);

                // facebookLoginButton is assigned further down in this method, but a click can
                // only happen after onCreateDialog returns, so the field is set by then.
                RegisterDialog.this.facebookLoginButton.performClick();
            }
        });

        // Set up Sign In button logic
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // The ID token requested in the options is what handleGoogleSignInResult later reads
        // through getIdToken.
        googleSignInClient = GoogleSignIn.getClient(regform.getContext(), gso);

        final View googleLoginButton = regform.findViewById(R.id.google_login_button);

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setLoading(true);
                startGoogleSignIn();
            }
        });

        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = regform.findViewById(R.id.login_button);
        facebookLoginButton.setReadPermissions(Arrays.asList("email"));
        // setFragment makes the SDK start its login activity from this fragment, so the result
        // arrives in this fragment's onActivityResult and is then passed to callbackManager.
        facebookLoginButton.setFragment(this);
        // Captured because inside the anonymous callback `this` is the callback, while
        // loginWithSocial needs the fragment as both listeners.
        final RegisterDialog fragment = this;
                facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Facebook login succeeded, pass the access token on to the server
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // Uses the SDK's current access token; if it is null, a toast is shown and
                        // the form comes back.
                        if (accessToken != null) {

                            String token = accessToken.getToken();
                            Activity activity = getActivity();
                            // If the activity is gone or finishing, no request is sent.
                            if (activity != null && !activity.isFinishing()) {
                                if (socialLoginHandler == null)
                                    socialLoginHandler = new AuthClient(activity);
                                socialLoginHandler.loginWithSocial(activity, "facebook", token, fragment, fragment);
                            }
                        } else {

                            Toast.makeText(regform.getContext(), "Login failed. If the problem continues please email us.", Toast.LENGTH_LONG).show();
                            setLoading(false);
                        }
                    }

                    @Override
                    public void onCancel() {

                        Toast.makeText(regform.getContext(), "Facebook login cancelled", Toast.LENGTH_LONG).show();
                        setLoading(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        Toast.makeText(regform.getContext(), "Login failed. If the problem continues please email us.", Toast.LENGTH_LONG).show();
                        setLoading(false);
                    }
                });

        return dialog;
    }

    private void startGoogleSignIn() {

        // Sets the loading state here as well, so any caller of this method shows the loading
        // view, not only the click handler.
        setLoading(true);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == googleSignInRequestCode) {

            // A non-matching request code belongs to the Facebook flow started from this fragment.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {

            // getResult throws ApiException when sign-in fails or is cancelled, and that case is
            // handled in the catch block below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();

            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (socialLoginHandler == null)
                    socialLoginHandler = new AuthClient(activity);
                socialLoginHandler.loginWithSocial(activity, "google", idToken, this, this);
            }

        } catch (ApiException e) {

            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {

                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.

                if (e.getStatusCode() == 12500) {
                    // Device not supported
                    Toast.makeText(getActivity(), "This device doesn't support Google Social Login. Please email us for more info.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Social login failed. Please email us if the problem continues.", Toast.LENGTH_LONG).show();
                }

                // The form is restored only while the activity is still alive to show it.
                setLoading(false);
            }

        }
    }

    private void registerUser(Context context, String username, String email, String password, String confirmPassword) {

        setLoading(true);

        // The email is stored under defaultUserEmail before the request is sent, so it is kept
        // even if registration then fails.
        SharedPreferences settings = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultUserEmail", email);
        editor.apply();

        RegisterBody registerBody = new RegisterBody(username, email, password, confirmPassword);

        if (registerService == null) {

            // Built from the application context rather than from the activity passed in.
            registerService = new AccountService(context.getApplicationContext());
        }

        // The fragment is passed as the listener, so the outcome arrives through this class's
        // AuthResultListener methods.
        registerService.register(context, ApiConfig.baseUrl, registerBody, this);

    }

    private void setLoading(Boolean isLoading) {
        // Every call clears errorText, so callers that show a message call setLoading(false)
        // first, as onRegisterResult and onRegisterResponse do.
        errorText.setVisibility(View.GONE);
        errorText.setText("");

        // Both dialog buttons are disabled while loading, so the dialog cannot be closed
        // mid-request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!isLoading);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!isLoading);

        if (isLoading) {

            // Hides the keyboard using the window tokens of fields inside the form before the form
            // is hidden.
            hideKeyboard(dialog.findViewById(R.id.EditText_Email1));
            hideKeyboard(dialog.findViewById(R.id.EditText_Pwd2));

            // registerFormLL and loadingLL are always toggled together, so exactly one of them is
            // visible.
            dialog.findViewById(R.id.loadingLL).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.registerFormLL).setVisibility(View.GONE);

        } else {

            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.registerFormLL).setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboard(View view) {

        InputMethodManager inputMethodManager = (InputMethodManager)dialog.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }


    @Override
    public void onRegisterResult(Context context, int statusCode) {

        // On 200 only the error text is cleared. The loading view stays up and the dialog stays
        // open; onRegisterResponse and onLoginResponse are where it gets dismissed.
        if (statusCode == 200) {
            // Registration successful

            errorText.setVisibility(View.GONE);
            errorText.setText("");
        } else if (statusCode == -1){

            // Each failure branch restores the form first, because setLoading clears errorText;
            // the message set after it therefore stays visible. -1 gets the connection message,
            // 401 the unauthorised message, and every other code the generic text.
            setLoading(false);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Register Failed. Please check your internet connection.");
        } else if (statusCode == 401) {

            setLoading(false);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Register Failed as unauthorised, if the problem continues please contact us.");
        } else {

            setLoading(false);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Register Failed. Please contact us if the problem continues.");
        }
    }

    /**
     * AuthClient.loginWithSocial reports here: onRegisterResult brings the form back on a failure.
     */
    @Override
    public void onLoginResult(Context context, int statusCode) {
        onRegisterResult(context, statusCode);
    }

    @Override
    public void onPasswordResetResult(Context context, int statusCode) {}

    @Override
    public void onLoginResponse(Context context, int statusCode, ApiResponse response) {

        // Close the Dialog
        if (dialog != null)
            dialog.dismiss();

    }

    @Override
    public void onRegisterResponse(Context context, int statusCode, ApiErrorResponse errorResponse) {

        // 200 shows a toast and dismisses. Any other status restores the form and picks a message
        // by matching substrings in the server message; for example, text containing "email has
        // already been taken" tells the user to log in instead. A null response or a null message
        // gets the generic text.
        if (statusCode == 200) {

            Toast.makeText(context, "Registration Successful", Toast.LENGTH_LONG).show();
            dismiss();

        } else {

            setLoading(false);

            if (errorResponse != null && errorResponse.message != null) {

                if (errorResponse.message.contains("email has already been taken")) {

                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Registration failed. That email address has already been taken. Please login instead.");
                } else if (errorResponse.message.contains("password must be at least 6 characters")) {

                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Registration failed. The password must be at least 6 characters.");
                } else {

                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Registration failed. Unable to create a user account. Please contact us about the problem or try again.");
                }
            } else {

                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Registration Failed. Unable to create a user account. Please contact us about the problem or try again.");
            }
        }

    }

}
