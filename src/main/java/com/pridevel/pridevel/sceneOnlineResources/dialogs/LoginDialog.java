/*
 * Builds and runs an email-and-password sign-in dialog. show inflates the form, fills in the email
 * from shared preferences and wires up the register and forgot-password links, which close this
 * dialog and open their own fragment dialogs. Pressing login checks the input locally, swaps the
 * form for a loading view and passes the credentials to an AuthClient that is created on first
 * use, with this object as both result listeners. The outcome arrives in two steps: onLoginResult
 * with the status, then onLoginResponse with the stored player, and only the second closes the
 * dialog on success.
 */
package com.pridevel.pridevel.sceneOnlineResources.dialogs;

import ac.topgrade.android.languages.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.database.model.ApiResponse;
import com.pridevel.pridevel.network.account.AuthResultListener;
import com.pridevel.pridevel.network.auth.PasswordLoginBody;
import com.pridevel.pridevel.network.oauth.AuthClient;
import com.pridevel.pridevel.network.oauth.SocialLoginListener;
import com.pridevel.pridevel.sceneOnlineResources.passwordReset.PasswordResetDialog;
import com.pridevel.pridevel.sceneOnlineResources.register.RegisterDialog;

/**
 * Signs in with an email and password through AuthClient, with ways on to registering and to
 * resetting the password. It closes once the session is stored (onLoginResponse).
 */
public class LoginDialog implements SocialLoginListener, AuthResultListener {

    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Created on the first valid login attempt and reused when the user retries from the same
     * dialog.
     */
    private AuthClient authClient;

    /**
     * Set in show; the click handlers and both callbacks assume show has already run.
     */
    private AlertDialog dialog;
    private EditText emailField;
    private EditText passwordField;
    private TextView errorText;
    /**
     * inputLayout and loadingLayout are never visible together; setLoading switches between them.
     */
    private View inputLayout;
    private View loadingLayout;

    /**
     * The fragment manager shows the register and password reset dialogs; the context makes the
     * requests.
     */
    public LoginDialog(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public void show(Activity activity) {
        // Inflated without a parent because AlertDialog supplies the container through setView.
        @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.login_dialog, null);
        emailField = (EditText) view.findViewById(R.id.emailET);
        passwordField = (EditText) view.findViewById(R.id.passwordET);
        errorText = (TextView) view.findViewById(R.id.errorTV);
        inputLayout = view.findViewById(R.id.inputLL);
        loadingLayout = view.findViewById(R.id.loadingLL);

        // RegisterDialog keeps the last email entered there.
        emailField.setText(context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE)
                .getString("defaultUserEmail", ""));

        view.findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Dismissed before the next dialog opens, so the two never stack.
                dialog.dismiss();
                RegisterDialog.newInstance(R.string.online_create_account).show(fragmentManager, "register");
            }
        });
        view.findViewById(R.id.forgotPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dialog.dismiss();
                PasswordResetDialog.newInstance().show(fragmentManager, "passwordReset");
            }
        });

        // The login button's listener is set in onShow, so a click with bad input keeps the dialog
        // open.
        dialog = new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(R.string.online_login)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.online_login, null)
                .setView(view)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns a button only once the dialog is shown, which is why this is
                // wired in onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        login();
                    }
                });
            }
        });
        dialog.show();
    }

    private void login() {
        // The email is trimmed so stray spaces do not fail the pattern; the password is kept
        // exactly as typed.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        // The checks run in order, so an empty form reports the email first.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(R.string.enter_a_valid_email);
        } else if (password.isEmpty()) {
            showError(R.string.you_need_to_enter_a_password);
        } else {
            // setLoading disables the login button first, so a second tap cannot start a second
            // request.
            setLoading(true);
            if (authClient == null) {
                authClient = new AuthClient(context);
            }
            authClient.loginWithCredentials(context, new PasswordLoginBody(email, password), this, this);
        }
    }

    private void setLoading(boolean isLoading) {
        errorText.setVisibility(View.GONE);
        inputLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        Button loginButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (loginButton != null) {
            loginButton.setEnabled(!isLoading);
        }
    }

    private void showError(int message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * A 200 waits for onLoginResponse, which comes once the player is stored; any other status
     * brings the form back with a message.
     */
    @Override
    public void onLoginResult(Context context, int statusCode) {
        // If the user closed the dialog while the request ran, the form is not restored.
        if (statusCode == 200 || !dialog.isShowing()) {
            return;
        }
        setLoading(false);
        // 400 and 401 both count as wrong credentials; -1 is read as no connection, matching its
        // message; any other code, e.g. 500, gives the generic failure.
        if (statusCode == 400 || statusCode == 401) {
            showError(R.string.online_login_wrong_credentials);
        } else if (statusCode == -1) {
            showError(R.string.online_login_no_connection);
        } else {
            showError(R.string.online_login_failed);
        }
    }

    /**
     * response.value is the signed-in player's remote id, or null when no player could be stored.
     */
    @Override
    public void onLoginResponse(Context context, int statusCode, ApiResponse response) {
        // Success depends only on response.value, not on statusCode.
        if (response != null && response.value != null) {
            // The toast is shown even if the dialog was already closed, since the player was
            // stored either way.
            Toast.makeText(context, R.string.online_login_successful, Toast.LENGTH_SHORT).show();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (dialog.isShowing()) {
            setLoading(false);
            // The same mapping as onLoginResult but shorter: -1 means no connection and everything
            // else, including 200 with no player, means failure.
            showError(statusCode == -1 ? R.string.online_login_no_connection : R.string.online_login_failed);
        }
    }

    /**
     * A login neither registers nor resets a password, so these are not called.
     */
    @Override
    public void onRegisterResult(Context context, int statusCode) {}

    @Override
    public void onPasswordResetResult(Context context, int statusCode) {}

    @Override
    public void onRegisterResponse(Context context, int statusCode, ApiErrorResponse errorResponse) {}
}
