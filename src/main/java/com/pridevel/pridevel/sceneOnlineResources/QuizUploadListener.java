/*
 * Runs the upload flow for a local quiz row. onItemClick asks for confirmation, worded as an
 * update when the row's quiz_id tag shows an online copy, and then uploadWithPrivacy checks the
 * signed-in user against the row's uploader tag and asks for public or private. The choice goes to
 * ResourceLoader.loadResource with this as LoadListener: onTitle opens the UploadProgressDialog,
 * onProgress updates it for each question, and onComplete starts
 * ResourceRepository.uploadResource. The result comes to onResourceUploaded, which reports it and,
 * on success, marks the local quiz as online. The dialog field is shared by these callbacks, so
 * onTitle must run before onComplete and onResourceUploaded, and their UI work is posted through
 * runOnUiThread.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.data.queries.QuizQueries;
import com.pridevel.pridevel.database.models.DownloadedResource;
import com.pridevel.pridevel.database.models.Quiz;
import com.pridevel.pridevel.utils.DialogUtils;
import com.pridevel.pridevel.network.resource.ResourceCallback;
import com.pridevel.pridevel.network.resource.ResourceRepository;
import com.pridevel.pridevel.sceneOnlineResources.upload.LoadListener;
import com.pridevel.pridevel.sceneOnlineResources.upload.ResourceLoader;
import com.pridevel.pridevel.sceneOnlineResources.dialogs.LoginDialog;
import com.pridevel.pridevel.sceneOnlineResources.upload.UploadProgressDialog;

public class QuizUploadListener implements AdapterView.OnItemClickListener, ResourceCallback, LoadListener {
    private Activity activity;
    private ResourceRepository uploader;
    /**
     * Created in onTitle; onProgress checks it for null, while onComplete and onResourceUploaded
     * use it as is.
     */
    private UploadProgressDialog dialog;

    QuizUploadListener(Activity activity, ResourceRepository uploader) {
        this.activity = activity;
        this.uploader = uploader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (activity != null) {
            if (ConnectivityUtils.isSignedIn(this.activity)) {
                final TextView titleView = (TextView) view.findViewById(R.id.quizTitle);
                // Null when the row has no quiz_id tag, which means a first upload and plain
                // "upload" wording.
                final String remoteQuizId = (titleView.getTag(R.string.quiz_id) != null) ? titleView.getTag(R.string.quiz_id).toString() : null;

                final ListView listView = (ListView) parent;
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                String okButtonString = activity.getString(R.string.upload);

                if (remoteQuizId != null) {
                    builder.setTitle(activity.getString(R.string.upload) + " " + titleView.getText());
                    builder.setMessage(R.string.this_quiz_is_already_online_uploading_will_override_the_online_copy);
                    okButtonString = activity.getString(R.string.update);
                } else {
                    builder.setTitle(activity.getString(R.string.upload) + " " + titleView.getText());
                }
                // Kept because "this" inside the anonymous listener would not be this object.
                final QuizUploadListener listener = this;
                builder.setPositiveButton(okButtonString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uploadWithPrivacy(view, listView, titleView, position, listener);
                    }
                });
                builder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.setItemChecked(position, false);
                        listView.setSelected(false);
                    }
                });
                builder.create().show();
                listView.setItemChecked(position, true);
                listView.setSelected(true);
            } else {
                DialogUtils.showSignInPrompt(this.activity);
            }
        }
    }

    private void uploadWithPrivacy(View view, final ListView listView, TextView titleView, final int position, final LoadListener listener) {
        // The row's view id holds the local quiz _id.
        final int resourceId = view.getId();
        // A fresh user cursor is read for each upload and closed after either branch; a null or
        // empty cursor leads to the sign-in dialog.
        Cursor cursor = ConnectivityUtils.getUserCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The remote player id is read as an int and turned into a string so it can be
                // compared with the string tag.
                final String playerRemoteId = String.valueOf(cursor.getInt(cursor.getColumnIndex("player_remote_id")));

                // A null uploader tag skips the check. With tag "42" and player 42 the strings
                // match and the privacy dialog opens; with tag "7" access is denied.
                if (titleView.getTag(R.string.idOfUserWhoUploadedQuiz) != null && !playerRemoteId.equals(titleView.getTag(R.string.idOfUserWhoUploadedQuiz).toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(listView.getContext());
                    builder.setTitle("Access Denied");
                    builder.setMessage("You can only upload your own resources. Try uploading a resource you've created instead.");
                    builder.setNegativeButton(R.string.ok, null);
                    builder.create().show();
                    listView.setItemChecked(position, false);
                    listView.setSelected(false);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(listView.getContext());
                    builder.setTitle(R.string.upload_privacy_setting);
                    builder.setMessage(R.string.do_you_want_the_uploaded_quiz_to_be_public_or_private);

                    // Public passes true and private passes false as the visibility flag; every
                    // button, cancel included, clears the row's checked mark.
                    builder.setPositiveButton(R.string.public_string, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ResourceLoader.loadResource(resourceId, true, activity, listener, uploader);
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });
                    builder.setNeutralButton(R.string.private_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ResourceLoader.loadResource(resourceId, false, activity, listener, uploader);
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });
                    builder.create().show();
                    listView.setItemChecked(position, true);
                    listView.setSelected(true);
                }
            } else {
                showSignInRequired(listView, position);
            }
            cursor.close();
        } else {
            showSignInRequired(listView, position);
        }
    }


    /**
     * Clears the row's checked mark as well, since no dialog button will do it.
     */
    private void showSignInRequired(ListView listView, int position) {
        LoginDialog dialog = new LoginDialog(this.activity.getFragmentManager(), this.activity);
        dialog.show(this.activity);
        listView.setItemChecked(position, false);
        listView.setSelected(false);
    }

    private void showProgressDialog(String quizTitle) {
        this.dialog = UploadProgressDialog.newInstance(quizTitle);
        this.dialog.show(this.activity.getFragmentManager(), "dialog");
    }

    @Override
    public void onResourcesFetched(Context context, int code, DownloadedResource resource, Boolean isLocal, View anchorView) {

    }

    @Override
    public void onResourceLoaded(final Context context, int statusCode, Quiz quiz) {

    }


    @Override
    public void onResourceUploaded(Context context, final int statusCode, final Quiz quiz, final String onlineResourceAddedLocation) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setLoading(false);
                // A 2xx status is success, -1 is reported as a connection problem, and any other
                // status as a failed upload.
                if (statusCode >= 200 && statusCode < 300) {
                    dialog.setTitle("Upload Successful");
                    dialog.setMessage("Your resource has been uploaded.");
                    if (quiz != null) {
                        // The returned quiz carries the online id, user id and slug saved with the
                        // location; with no quiz returned, success is shown but nothing is marked.
                        QuizQueries.markAsOnline(quiz.id, quiz.userId, onlineResourceAddedLocation, quiz.slug, quiz);
                    }
                } else if (statusCode == -1) {
                    dialog.setTitle("Check Internet Connection");
                    dialog.setMessage("Your resource has not been uploaded, please check your internet connection and try again. If the problem persists please contact us.");
                } else {
                    dialog.setTitle("Upload Failed");
                    dialog.setMessage("Your resource has not been uploaded, please try again. If the problem persists please contact us.");
                }
            }
        });
    }

    @Override
    public void onPageLoadStarted(Boolean isLocal, View anchorView) {

    }

    @Override
    public void onTitle(String title) {
        showProgressDialog(title);
    }

    @Override
    public void onProgress(final int questionIndex, final int totalQuestions) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    // With 10 questions the message ends "3/10" while the third is processed.
                    dialog.setMessage(activity.getString(R.string.processing_question) + questionIndex + "/" + totalQuestions);
                }
            }
        });


    }

    /**
     * Posted to the UI thread, where the upload starts after the message is set.
     */
    @Override
    public void onComplete(final Quiz quiz, int quizId, final Boolean isPublic) {
        final QuizUploadListener listener = this;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(activity.getString(R.string.uploading_quiz_may_take_time));
                uploader.uploadResource(activity, quiz, isPublic, listener);
            }
        });
    }
}
