/*
 * Lets the user paste a shareable link, fetches the resource it names and saves the returned quiz
 * locally. onCreateDialog builds the view, keeps its panels in fields and wires the Download
 * button once the dialog is shown. A click reduces the link to an id, switches to the loading
 * panel and asks ResourceRepository to fetch the resource, with this fragment as the callback.
 * onResourceLoaded then either shows the complete panel and turns Download into Finish, or returns
 * to the input panel with an error message so the user can try again. Only one of the input,
 * loading and complete panels is visible at a time.
 */
package com.pridevel.pridevel.sceneOnlineResources.link;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.database.models.DownloadedResource;
import com.pridevel.pridevel.data.queries.QuizQueries;
import com.pridevel.pridevel.database.models.Quiz;
import com.pridevel.pridevel.network.resource.ResourceCallback;
import com.pridevel.pridevel.network.resource.ResourceRepository;
import com.pridevel.pridevel.utils.DialogUtils;

public class ShareableLinkDialog extends DialogFragment implements ResourceCallback {

    /**
     * These fields are filled in onCreateDialog and used by the button handler and the callbacks,
     * so neither may run before the dialog is created.
     */
    AlertDialog dialog;
    ResourceRepository downloader;
    Activity activity;
    EditText linkInput;
    TextView errorText;
    LinearLayout inputLayout;
    LinearLayout loadingLayout;
    LinearLayout completeLayout;

    public static ShareableLinkDialog newInstance() {

        return new ShareableLinkDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        downloader = new ResourceRepository(getActivity());
        activity = getActivity();

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.download_by_shareable_link_dialog, null);
        linkInput = (EditText) dialogView.findViewById(R.id.sharableLinkET);
        errorText = (TextView) dialogView.findViewById(R.id.errorTV);
        loadingLayout = (LinearLayout) dialogView.findViewById(R.id.loadingLL);
        completeLayout = (LinearLayout) dialogView.findViewById(R.id.completeLL);
        inputLayout = (LinearLayout) dialogView.findViewById(R.id.inputLL);

        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_file_download_app_color_24dp)
                .setTitle("Download By Link")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Download", null)
                .setView(dialogView)
                .create();

        final ResourceCallback callback = this;

        // The positive button only exists once the dialog is shown. Setting its click listener
        // directly replaces the default handling, so a click no longer dismisses the dialog and
        // errors can be shown in place.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String resourceLink = linkInput.getText().toString();

                        // An empty field shows a prompt and sends nothing.
                        if (resourceLink.isEmpty()){
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("Please enter a sharable link.");
                        } else {

                            errorText.setVisibility(View.GONE);
                            errorText.setText("");

                            // The id is the part after the last slash, with any query removed:
                            // "a/b/abc123?link=true" becomes "abc123?link=true" and then "abc123".
                            // Text without either character is used as it stands.
                            if (resourceLink.contains("/")) {
                                resourceLink = resourceLink.substring(resourceLink.lastIndexOf("/") + 1);
                            }

                            // Remove any more text after the actual id. For example - "?link=true" etc.
                            if (resourceLink.contains("?")) {
                                resourceLink = resourceLink.substring(0, resourceLink.indexOf("?"));
                            }

                            // When offline, the offline dialog is shown and the input panel stays,
                            // so the user can retry once connected.
                            if (ConnectivityUtils.isConnected(getActivity())) {
                                showLoading(view);
                                downloader.fetchLinkedResource(getActivity(), resourceLink, callback);
                            } else {
                                DialogUtils.showOfflineDialog(getActivity());
                            }
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Every other show method starts here, so only one panel ends up visible.
     */
    private void hideAllLayouts() {

        loadingLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
    }

    private void showInputLayout() {

        hideAllLayouts();
        inputLayout.setVisibility(View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
    }

    /**
     * Cancel is disabled while the fetch runs, and the keyboard is hidden using the window token
     * of the view that was clicked.
     */
    private void showLoading(View view) {

        hideAllLayouts();
        loadingLayout.setVisibility(View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        hideKeyboard(view);
    }

    private void showComplete() {

        hideAllLayouts();
        completeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the input method service isn't available.
     */
    private void hideKeyboard(View dialogContentView){
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(dialogContentView.getWindowToken(), 0);
    }

    /**
     * Left empty; this dialog only acts on onResourceLoaded.
     */
    @Override
    public void onResourcesFetched(Context context, int status, DownloadedResource resource, Boolean isLocal, View anchorView) {

    }

    @Override
    public void onResourceLoaded(Context context, int status, Quiz resource) {

        // Every status first returns to the input panel with Cancel enabled and the error text
        // visible; the 200 case then moves on to the complete panel.
        showInputLayout();

        errorText.setVisibility(View.VISIBLE);

        switch (status) {

            // Success saves the quiz when one came back, blanks and disables Cancel, and turns the
            // positive button into Finish. Its new listener only dismisses, so a second click
            // can't start another download.
            case 200:

                showComplete();

                if (resource != null) {
                    QuizQueries.saveQuiz(resource, context);
                }

                showComplete();

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("");

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Finish");

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                break;

            // Codes 102 to 107 each get a specific message, and the input panel stays so the user
            // can edit the link and try again.
            case 102:
                errorText.setText("That resource isn't valid. Please use our Quiz Maker app to download quizzes.");
                break;

            case 103:
                errorText.setText("That resource isn't valid. Please use our Flashcard Maker app to download flashcards.");
                break;

            case 104:
                errorText.setText("That link isn't valid. Please check and try again. If the problem continues please email us.");
                break;

            case 105:
                errorText.setText("Unable to download resource you must be logged in first. Please contact us if the problem continues.");
                break;

            case 106:
                errorText.setText("Unable to download resource. This resource has been set so only the owner can download it. Please ask them to change the 'Manage Access' setting or login as the owner to download the resource.");
                break;

            case 107:
                errorText.setText("Unable to download resource. This resource has been set so only certain user accounts can download it. Please ask the resource owner to change the 'Manage Access' setting or login as an allowed account to download the resource.");
                break;

            // Any other status, including unknown codes, gets the generic message.
            default:
                errorText.setText("Download Failed. Please check your download link or internet connection. If the problem continues please email us.");
                break;
        }
    }

    /**
     * Also left empty, as is onResourceUploaded.
     */
    @Override
    public void onPageLoadStarted(Boolean isLocal, View anchorView) {

    }

    @Override
    public void onResourceUploaded(Context context, int status, Quiz resource, String onlineResourceAddedLocation) {

    }
}
