/*
 * Lists the locally stored quizzes from a Cursor, one row each with title, category icon, an
 * "online version exists" subtitle and, when the row has a non-empty slug, buttons to show a share
 * link and to upload again. The adapter joins ReloadRegistry when built, and each reload closes
 * its cursor and swaps in a fresh QuizQueries.getQuizzes() result. The upload button hands the
 * click to the ListView's own item-click listener. The row's id and its title tags carry the local
 * id, online id and uploader id that listener reads.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.languages.R;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.application.PaymentChecks;
import com.pridevel.pridevel.data.queries.QuizQueries;
import com.pridevel.pridevel.core.events.ReloadListener;
import com.pridevel.pridevel.core.events.ReloadRegistry;
import com.pridevel.pridevel.sceneMakeQuiz.QuizViewHelper;

class OnlineQuizCursorAdapter extends CursorAdapter implements ReloadListener {
    /**
     * Held here so reload can close it before a new query replaces it.
     */
    private Cursor cursor;
    /**
     * Needed so the upload button can forward its click as an item click on this list.
     */
    private ListView listView;


    /**
     * Registers for reloads at once, so each instance must later call releaseCursor to leave the
     * registry.
     */
    OnlineQuizCursorAdapter(Context context, Cursor c, int flags, ListView listView) {
        super(context, c, 0);
        this.listView = listView;
        this.cursor = c;
        ReloadRegistry.register(this);
    }


    /**
     * Only leaves ReloadRegistry; the held cursor is not closed here.
     */
    void releaseCursor(){
        ReloadRegistry.unregister(this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.item_quiz_row, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        TextView quizTitle = (TextView) view.findViewById(R.id.quizTitle);
        TextView quizSubTitle = (TextView) view.findViewById(R.id.quizSubTitle);
        ImageView quizIcon = (ImageView) view.findViewById(R.id.quizIcon);
        Button seeSharableLink = (Button) view.findViewById(R.id.seeSharableLink);
        Button uploadButton = (Button) view.findViewById(R.id.uploadButton);


        final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        // The online id, uploader id and slug are null for quizzes never uploaded, and the
        // branches below test for that.
        String quiz_online_id = cursor.getString(cursor.getColumnIndex("quiz_online_id"));
        String quiz_online_user_id = cursor.getString(cursor.getColumnIndex("quiz_online_user_id"));
        final String quiz_online_slug = cursor.getString(cursor.getColumnIndex("quiz_online_slug"));
        // Captured while the cursor sits on this row, because the click handler runs later, after
        // the cursor has moved on.
        final int position = cursor.getPosition();

        // QuizUploadListener reads these tags: a non-null quiz_id switches its dialog to "update",
        // and the uploader id blocks uploading another user's quiz.
        quizTitle.setTag(R.string.quiz_id, quiz_online_id);
        quizTitle.setTag(R.string.idOfUserWhoUploadedQuiz, quiz_online_user_id);

        if (quiz_online_id != null) {
            quizSubTitle.setText(R.string.online_version_exists);
        } else {
            quizSubTitle.setText("");
        }
        // The _id is narrowed to int and becomes the view id, which
        // QuizUploadListener.uploadWithPrivacy takes as the local resource id.
        view.setId((int) cursor.getLong(cursor.getColumnIndex("_id")));

        quizTitle.setText(title);

        // Rows are recycled, so the else branch must hide both buttons again or a row without a
        // slug could keep buttons bound to an earlier quiz.
        if (quiz_online_slug != null && !quiz_online_slug.equals("")) {
            seeSharableLink.setVisibility(View.VISIBLE);
            seeSharableLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareLink(context, quiz_online_slug);
                }
            });

            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // click the whole row so the list's item listener handles the upload
                    listView.performItemClick(view, position, listView.getAdapter().getItemId(position));
                }
            });
        } else {
            seeSharableLink.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
        }

        QuizViewHelper.setCategoryIcon(category, quizIcon);

        // Under course payment all three views share one colour: quizBlue when getQuizType is 1,
        // flashcardGreen for any other type.
        if (PaymentChecks.isCoursePayment()) {
            int color = quizSubTitle.getContext().getResources().getColor(R.color.quizBlue);
            // resources other than type 1 use the flashcard colour
            if (QuizQueries.getQuizType(cursor) != 1) {
                color = quizSubTitle.getContext().getResources().getColor(R.color.flashcardGreen);
            }
            quizTitle.setTextColor(color);
            quizIcon.setColorFilter(color);
            quizSubTitle.setTextColor(color);
        }
    }

    /**
     * Builds the link from the slug and shows it; "Copy Link" puts it on the clipboard as plain
     * text, and a null clipboard service gives a failure toast instead.
     */
    private void showShareLink(final Context context, String slug) {
        final String link = "https://quizapp.example/quizzes/" + slug;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_cloud_24dp);
        builder.setTitle("Sharable Link");
        builder.setMessage("This unique link allows others to play this resource online: \n\n " + link);
        builder.setNegativeButton("Close", null);
        builder.setPositiveButton("Copy Link", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", link);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Link copied to clipboard.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Unable to copy link to clipboard.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.create().show();
    }

    /**
     * Closes the held cursor only if it is still open, then queries again and passes the new
     * cursor to changeCursor so the list redraws.
     */
    @Override
    public void reload() {
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        this.cursor = QuizQueries.getQuizzes();
        changeCursor(cursor);
    }
}
