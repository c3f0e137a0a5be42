/*
 * Shows an upload's progress in a dialog fragment that cannot be cancelled, driven through
 * setLoading, setTitle and setMessage. The values live in fields, and showState copies them onto
 * the views whenever the dialog exists: at creation, and again when it is first shown, since only
 * then does the Close button exist. The fragment is retained across configuration changes, and
 * onDestroyView clears the dismiss message so the retained dialog survives them.
 */
package com.pridevel.pridevel.sceneOnlineResources.upload;

import ac.topgrade.android.languages.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows an upload's progress. The setters may be called before the dialog has been created (show
 * commits later): the state is kept and shown once it exists. Close stays disabled while loading.
 */
public class UploadProgressDialog extends DialogFragment {

    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView messageText;
    /**
     * Starts null and falls back to the "title" argument in onCreateDialog; a title set earlier
     * through setTitle wins.
     */
    private String title;
    /**
     * These defaults give a running bar, an empty message and a disabled Close until the uploader
     * says otherwise.
     */
    private String message = "";
    private boolean loading = true;

    public static UploadProgressDialog newInstance(String title) {
        UploadProgressDialog frag = new UploadProgressDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onDestroyView() {
        // Keeps the retained dialog from being dismissed when the view is destroyed on rotation.
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retained, so the uploader's reference to this dialog stays the shown one.
        setRetainInstance(true);
        // Only the Close button ends it, once loading is over.
        setCancelable(false);
        if (title == null) {
            // Relies on newInstance having set the arguments.
            title = getArguments().getString("title");
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.upload_progress_dialog, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        messageText = (TextView) view.findViewById(R.id.messageTV);

        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_cloud_24dp)
                .setTitle(title)
                .setNegativeButton(R.string.close, null)
                .setView(view)
                .create();

        // The buttons exist only once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                showState();
            }
        });
        // Applied here too, so the bar and message are right before the first frame; Close is
        // still null at this point and gets its state in onShow.
        showState();
        return dialog;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        showState();
    }

    public void setTitle(String title) {
        this.title = title;
        // Before creation the title is only stored, and onCreateDialog uses it.
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        showState();
    }

    private void showState() {
        if (dialog == null) {
            return;
        }
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        messageText.setText(message);
        Button close = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (close != null) {
            close.setEnabled(!loading);
        }
    }
}
