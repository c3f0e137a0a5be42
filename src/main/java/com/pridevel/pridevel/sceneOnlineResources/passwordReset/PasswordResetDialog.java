/*
 * Collects an email address in an alert dialog and asks AccountService to send a password reset,
 * swapping the input area for a loading area while the request runs. onCreateDialog inflates the
 * layout, builds the dialog and looks up the views. The Submit click handler is attached only once
 * the dialog is shown, so a click runs validation and the dialog does not close by itself. The
 * outcome returns through onPasswordResetResult, which restores the input area and then either
 * dismisses the dialog or shows an error. The instance is retained, so it survives configuration
 * changes.
 */
package com.pridevel.pridevel.sceneOnlineResources.passwordReset;

import ac.topgrade.android.languages.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.database.model.ApiResponse;
import com.pridevel.pridevel.network.account.AccountService;
import com.pridevel.pridevel.network.account.AuthResultListener;

public class PasswordResetDialog extends DialogFragment implements AuthResultListener {

    AccountService resetService;
    EditText emailField;

    /**
     * Held as a field so the show listener can fetch the Submit button from the same dialog object
     * that onCreateDialog returns.
     */
    AlertDialog dialog = null;

    TextView errorText;
    LinearLayout inputLayout;
    LinearLayout loadingLayout;

    public PasswordResetDialog() {
        // Empty constructor required for DialogFragment
    }

    public static PasswordResetDialog newInstance() {
        return new PasswordResetDialog();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Keeps a retained dialog from being dismissed when the view is destroyed
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured because inside the anonymous listeners `this` is the listener, while
        // resetService needs this fragment as its AuthResultListener.
        final PasswordResetDialog fragment = this;
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.password_reset_dialog, null);
        resetService = new AccountService(getActivity());

        // Submit gets a null listener here and is wired in onShow instead, because a builder
        // listener closes the dialog on every click, including clicks that fail validation.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle("Reset Password")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Submit", null)
                .setView(view).create();

        setRetainInstance(true);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton yields the button only after the dialog has been shown, which is why
                // this lookup runs inside onShow.
                Button submitButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                submitButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Clears any earlier message first, so only the current check's error is
                        // visible.
                        errorText.setText("");
                        errorText.setVisibility(View.GONE);
                        String email = emailField.getText().toString();

                        // Only two checks are made, emptiness and then the presence of '@'. For
                        // example, "user.example" gets the valid-address message, while "a@b"
                        // passes and is sent.
                        if (email.isEmpty()) {
                            errorText.setText("Please enter an email address.");
                            errorText.setVisibility(View.VISIBLE);
                        } else if (!email.contains("@")) {
                            errorText.setText("Please enter a valid email address.");
                            errorText.setVisibility(View.VISIBLE);
                        } else {
                            setLoading(true);
                            // The loading area stays visible until the service reports back
                            // through onPasswordResetResult.
                            resetService.resetPassword(view.getContext(), fragment, emailField.getText().toString());
                        }
                    }
                });
            }
        });

        // These lookups run after the show listener is registered but before the dialog is shown,
        // so the fields are set before any click can reach them.
        emailField = view.findViewById(R.id.emailET);
        errorText = view.findViewById(R.id.errorTV);
        inputLayout = view.findViewById(R.id.inputLL);
        loadingLayout = view.findViewById(R.id.loadingLL);

        return dialog;
    }

    private void setLoading(Boolean isLoading) {

        if (isLoading) {
            inputLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPasswordResetResult(Context context, int statusCode) {

        // Brings the input area back for every status, so error messages can be seen; on success
        // the dialog is dismissed straight after.
        setLoading(false);

        // 200 means the email was sent, 107 gets the no-account message, -1 gets the connection
        // message, and every other code gets the generic failure text.
        if (statusCode == 200) {

            Toast.makeText(context, "Password Reset Email Sent", Toast.LENGTH_SHORT).show();
            this.dismiss();
        } else if (statusCode == 107){

            errorText.setText("No account exists with that email address.");
            errorText.setVisibility(View.VISIBLE);
        } else if (statusCode == -1){

            errorText.setText("Connection failed. Please check your internet connection and try again. If the problem continues please email us.");
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setText("Reset failed. Please email us at support@company.example if the problem continues.");
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the password reset callback does anything here; the other two listener methods are
     * empty.
     */
    @Override
    public void onLoginResponse(Context context, int statusCode, ApiResponse loginResponse) {}

    @Override
    public void onRegisterResponse(Context context, int statusCode, ApiErrorResponse loginErrorResponse) {}

}
