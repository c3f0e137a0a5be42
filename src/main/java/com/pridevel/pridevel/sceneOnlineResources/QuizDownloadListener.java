/*
 * Handles taps on online resource rows: when signed in it reads the quiz id, average rating and
 * update time from the title view's tags and shows a confirm dialog, worded as an update when
 * QuizQueries already holds the quiz. Confirming opens a DownloadingDialog and asks
 * ResourceRepository to fetch the quiz with this object as the callback. The reply comes to
 * onResourceLoaded, which shows the status in that dialog and saves any returned quiz. The row
 * stays checked while the confirm dialog is open and is unchecked by either button; signed-out
 * users get a sign-in prompt instead.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pridevel.pridevel.sceneOnlineResources.download.DownloadingDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class QuizDownloadListener implements AdapterView.OnItemClickListener,
        ResourceCallback {
    private ResourceRepository downloader;
    /**
     * Set by showDialog when a download is confirmed and used later by onResourceLoaded.
     */
    private DownloadingDialog infoDialog;
    private Activity activity;

    QuizDownloadListener(Activity activity) {
        this.activity = activity;
        this.downloader = new ResourceRepository(activity.getApplicationContext());
    }

    private void showDialog(String quizTitle) {
        this.infoDialog = DownloadingDialog.newInstance(quizTitle);
        infoDialog.show(activity.getFragmentManager(), "dialog");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (this.activity != null) {
            if (ConnectivityUtils.isSignedIn(this.activity)) {
                final TextView titleView = (TextView) view.findViewById(R.id.quizTitle);
                // The row must carry quiz_id, averageScoreFromAllRatings and updated_at tags on
                // its title view.
                final String remoteQuizId = titleView.getTag(R.string.quiz_id).toString();
                String averageRating = titleView.getTag(R.string.averageScoreFromAllRatings).toString();
                if (averageRating != null){
                    // Up to two decimals, rounded up, in the default locale: "3.141" becomes 3.15
                    // and "4" stays 4; text that fails to parse is shown as it came.
                    try {
                        double rating = Double.valueOf(averageRating);
                        final NumberFormat formatter = DecimalFormat.getInstance();
                        formatter.setMaximumFractionDigits(2);
                        formatter.setMinimumFractionDigits(0);
                        formatter.setRoundingMode(RoundingMode.UP);
                        averageRating = formatter.format(rating);
                    }catch (Exception e){
                        // keep the rating unformatted
                    }

                }
                String updated = titleView.getTag(R.string.updated_at).toString();

                final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                String okButtonString = activity.getString(R.string.download);

                final ListView listView = (ListView) parent;

                // A quiz already stored locally gets "update" wording and a warning that the local
                // copy will be overwritten.
                if (QuizQueries.isDownloaded(remoteQuizId)) {
                    builder.setTitle(activity.getString(R.string.update) + " " + titleView.getText());
                    builder.setMessage(activity.getString(R.string.rating) + " " + averageRating + "/5\n" +
                            activity.getString(R.string.last_updated) + " " + updated + "\n" +
                            activity.getString(R.string.updating_will_override_the_local_copy));
                    okButtonString = activity.getString(R.string.update);
                } else {
                    builder.setTitle(activity.getString(R.string.download) + " " + titleView.getText());
                    builder.setMessage(activity.getString(R.string.rating) + " " + averageRating + "/5\n" +
                            activity.getString(R.string.last_updated) + " " + updated);
                }
                // Kept because inside the anonymous click listener "this" would be that listener,
                // not this callback.
                final QuizDownloadListener listener = this;
                builder.setPositiveButton(okButtonString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is created before the fetch starts, so infoDialog is
                        // set by the time onResourceLoaded reports.
                        showDialog(titleView.getText().toString());

                        downloader.fetchResource(activity, remoteQuizId, listener);

                        listView.setItemChecked(position, false);
                        listView.setSelected(false);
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
                // The row is marked checked while the dialog is open; both buttons clear the mark.
                listView.setItemChecked(position, true);
                listView.setSelected(true);
            } else {
                DialogUtils.showSignInPrompt(this.activity);
            }
        }

    }

    @Override
    public void onResourcesFetched(Context context, int code, DownloadedResource resource, Boolean isLocal, View anchorView) {

    }

    @Override
    public void onResourceLoaded(final Context context, int statusCode, Quiz quiz) {
        // Needs showDialog to have run first.
        this.infoDialog.showResult(statusCode);

        // Only a returned quiz is saved; the status alone is still shown in the dialog.
        if (quiz != null) {
            QuizQueries.saveQuiz(quiz, context);
        }
    }

    @Override
    public void onResourceUploaded(Context context, int statusCode, Quiz quiz, String onlineResourceAddedLocation) {

    }

    @Override
    public void onPageLoadStarted(Boolean isLocal, View anchorView) {

    }

}
