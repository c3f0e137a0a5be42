/*
 * Shows a retained progress dialog for downloading one named resource, then switches it to a
 * success or error panel. newInstance stores the name in the arguments. onCreateDialog builds the
 * view and keeps the dialog and both text views in fields. showResult reads those fields, so it
 * only works after the dialog has been created. A status of 200 shows the complete panel; any
 * other status shows the error panel with a message chosen from the code.
 */
package com.pridevel.pridevel.sceneOnlineResources.download;

import ac.topgrade.android.languages.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadingDialog extends DialogFragment {

    AlertDialog dialog = null;
    TextView resourceNameText = null;
    TextView errorText = null;

    public static DownloadingDialog newInstance(String resourceName) {

        DownloadingDialog frag = new DownloadingDialog();
        Bundle args = new Bundle();
        args.putString("resourceName", resourceName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onDestroyView() {

        Dialog dialog = getDialog();
        // With a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String resourceNameString = getArguments().getString("resourceName");
        // The title gets the bare name and the text view gets the prefixed one: "Maths" gives the
        // title "Maths" and the text "Downloading Maths".
        String resourceName = "Downloading " + resourceNameString;

        setRetainInstance(true);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.downloading_dialog, null);

        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop the indeterminate spinner is tinted green_mid with SRC_IN, which
            // keeps the spinner's shape and replaces its colour.
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
        }

        resourceNameText = (TextView) dialogView.findViewById(R.id.resourceNameTV);
        resourceNameText.setText(resourceName);
        errorText = (TextView) dialogView.findViewById(R.id.errorTV);

        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_cloud_black_24)
                .setTitle(resourceNameString)
                .setNegativeButton(R.string.close, null)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return dialog;
    }

    /**
     * Clears any old message, enables Close only when not loading, and shows either the loading
     * panel or the error panel.
     */
    private void setLoading(Boolean loading){

        errorText.setText("");

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!loading);

        if (loading) {
            dialog.findViewById(R.id.loadingLL).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.errorLL).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.errorLL).setVisibility(View.VISIBLE);
        }
    }

    public void showResult(int result) {

        setLoading(false);

        // A 200 hides both other panels and shows the complete one. -1 and 401 get their own
        // messages, and anything else gets the generic one. In every case Close ends up enabled.
        if(result == 200) {

            dialog.findViewById(R.id.errorLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.completeLL).setVisibility(View.VISIBLE);

        } else {
            if (result == -1) {
                setLoading(false);
                errorText.setText("Download failed, please check your internet connection and try again.");
            } else if (result == 401) {
                setLoading(false);
                errorText.setText("Download failed, unauthenticated - please try again.");
            } else {
                setLoading(false);
                errorText.setText("Download Failed. Please contact us about the problem or try again.");
            }
        }
    }
}
