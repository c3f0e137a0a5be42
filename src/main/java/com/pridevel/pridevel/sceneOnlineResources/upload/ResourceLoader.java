/*
 * Turns a locally stored quiz into a Quiz object with its questions and answers, uploading any
 * question or answer images along the way. loadResource reads the quiz row and reports its title
 * on the calling thread, then starts a thread that runs buildQuiz. buildQuiz fills the quiz fields
 * and calls buildQuestions, which calls buildAnswers for each question. onProgress and onComplete
 * are therefore called on that worker thread, not on the caller's. Each image is re-encoded, sent
 * through the given repository and given a random UUID name that replaces its path in the built
 * object.
 */
package com.pridevel.pridevel.sceneOnlineResources.upload;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pridevel.pridevel.application.PaymentChecks;
import com.pridevel.pridevel.database.models.Answer;
import com.pridevel.pridevel.database.models.Question;
import com.pridevel.pridevel.database.models.Quiz;
import com.pridevel.pridevel.database.queries.AnswerQueries;
import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.database.queries.QuestionStore;
import com.pridevel.pridevel.data.queries.QuizQueries;
import com.pridevel.pridevel.network.resource.ImageUploadBody;
import com.pridevel.pridevel.network.resource.ResourceRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;

public class ResourceLoader {

    /**
     * Holds the most recently started loader thread; each call to loadResource replaces it.
     */
    private static Thread loaderThread;

    public static void loadResource(final int quizId, final boolean isPublic, final Context context, final LoadListener listener, final ResourceRepository repository) {

        // The quiz row is read here so the title reaches the listener before the slower build
        // begins; the same cursor is then handed to the worker thread.
        final Cursor cursor = QuizQueries.getQuiz(String.valueOf(quizId));
        cursor.moveToFirst();

        listener.onTitle(cursor.getString(cursor.getColumnIndex("title")));

        loaderThread = new Thread() {
            @Override
            public void run() {
                // onComplete receives null when no user cursor is available or a JSONException
                // occurs. It receives a Quiz with only default fields when the user cursor has no
                // row.
                listener.onComplete(buildQuiz(quizId, cursor, listener, context, repository), quizId, isPublic);
                cursor.close();
            }
        };

        loaderThread.start();
    }

    private static Quiz buildQuiz(int quizId, Cursor c, LoadListener listener, Context context, ResourceRepository repository) {

        Quiz quiz;

        // The quiz is only filled when a user row exists, since its userId comes from that row.
        Cursor userCursor = ConnectivityUtils.getUserCursor();

        try {

            if (userCursor != null) {
                quiz = new Quiz();

                if (userCursor.moveToFirst()) {

                    quiz.id = c.getString(c.getColumnIndex("_id"));
                    quiz.userId = String.valueOf(userCursor.getInt(userCursor.getColumnIndex("player_remote_id")));
                    quiz.onlineId = c.getString(c.getColumnIndex("quiz_online_id"));
                    quiz.title = c.getString(c.getColumnIndex("title"));
                    quiz.category = CategoryParser.parse(c.getString(c.getColumnIndex("category")));
                    int isQuiz = c.getInt(c.getColumnIndex("quiz_is_quiz"));
                    c.close();

                    // Multiple choice is allowed with a flashcard payment, or with a course
                    // payment when quiz_is_quiz isn't 1. A course payment with isQuiz 0 gives 1,
                    // while isQuiz 1 without a flashcard payment gives 0.
                    if (PaymentChecks.isFlashcardPayment() || (PaymentChecks.isCoursePayment() && isQuiz != 1)) {
                        quiz.canUseMultipleChoice = 1;
                    } else {
                        quiz.canUseMultipleChoice = 0;
                    }

                    // Questions, and through them the answers and image uploads, are built with
                    // their own cursors.
                    quiz.questions = buildQuestions(quizId, context, listener, repository);
                }

                userCursor.close();

            } else {
                return null;
            }
        } catch (JSONException je) {
            je.printStackTrace();
            userCursor.close();
            return null;
        }

        return quiz;
    }

    private static ArrayList<Question> buildQuestions(int quizId, Context context, LoadListener listener, ResourceRepository repository){

        Cursor c = QuestionStore.getQuestions(String.valueOf(quizId), null);

        ArrayList<Question> questions = new ArrayList<>();

        // On an empty result the cursor is after the last row at once, so the loop never runs, no
        // progress is reported and an empty list is returned.
        c.moveToFirst();

        while(!c.isAfterLast()){

            // Progress is sent before each question, so the values run from 0 to count minus 1
            // against count: three questions report 0/3, 1/3 and 2/3.
            listener.onProgress(c.getPosition(), c.getCount());

            Question question = new Question();

            int id = Integer.parseInt(c.getString(c.getColumnIndex("_id")));
            // The stored time is in seconds and is split into minutes and remaining seconds: 125
            // gives minutes "2" and seconds "5".
            int questionTime = Integer.parseInt(c.getString(c.getColumnIndex("time")));
            int minute = questionTime / 60;
            String second = Integer.toString(questionTime - (60*minute));
            String type = c.getString(c.getColumnIndex("type"));
            String title = c.getString(c.getColumnIndex("question_title"));
            String explanation = c.getString(c.getColumnIndex("question_explanation"));
            String imagePath = c.getString(c.getColumnIndex("image_path"));
            String lang = c.getString(c.getColumnIndex("question_lang"));
            String onlineId = c.getString(c.getColumnIndex("question_online_id"));


            question.durationSeconds = second;
            question.durationMinutes = Integer.toString(minute);
            question.question = title;
            question.type = type;
            question.language = lang;
            question.onlineId = onlineId;
            question.id = String.valueOf(id);

            if (explanation != null) {
                question.explanation = explanation;
            }

            // A question image gets a fresh random name. The name is stored on the question and
            // used for the upload, whether or not the upload succeeds.
            if (imagePath != null) {
                String imageName = UUID.randomUUID().toString();
                question.questionImageName = imageName;
                uploadImage(context, imagePath, imageName, repository);
            }

            // The numeric row id links the question to its answers.
            question.answers = buildAnswers(id, context, repository);

            questions.add(question);

            c.moveToNext();
        }

        c.close();

        return questions;
    }

    private static ArrayList<Answer> buildAnswers(int questionId, Context context, ResourceRepository repository){

        ArrayList<Answer> answers = new ArrayList<>();

        Cursor cursor = AnswerQueries.getAnswers(questionId);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            Answer answer = new Answer();

            String text = cursor.getString(cursor.getColumnIndex("answer_text"));
            String secondHalfText = cursor.getString(cursor.getColumnIndex("answer_text_second_half"));
            String secondHalfLang = cursor.getString(cursor.getColumnIndex("answer_lang_second_half"));

            answer.text = text;
            answer.isTrueValue = cursor.getString(cursor.getColumnIndex("answer_is_true_value"));
            answer.isBlank = cursor.getString(cursor.getColumnIndex("answer_is_blank"));
            answer.ranking = cursor.getString(cursor.getColumnIndex("answer_order_number"));
            answer.type = cursor.getInt(cursor.getColumnIndex("answer_type"));
            answer.language = cursor.getString(cursor.getColumnIndex("answer_lang"));
            answer.onlineId = cursor.getString(cursor.getColumnIndex("answer_online_id"));
            answer.id = cursor.getString(cursor.getColumnIndex("_id"));
            answer.onlineIdSecondHalf = cursor.getString(cursor.getColumnIndex("answer_online_id_second_half"));


            // The second-half language is only copied when second-half text exists.
            if (secondHalfText != null) {
                answer.secondHalf = secondHalfText;

                if (secondHalfLang!= null) {
                    answer.secondHalfLanguage = secondHalfLang;
                }
            }

            // Image answers hold a file path; upload the image and store its generated name instead
            if (answer.type == 1) {
                String imageName = UUID.randomUUID().toString();
                uploadImage(context, answer.text, imageName, repository);
                // The text still holds the path while the upload runs; only afterwards is it
                // replaced by the name.
                answer.text = imageName;
            }

            answers.add(answer);
            cursor.moveToNext();
        }

        cursor.close();

        return answers;
    }

    /**
     * Decodes the file, re-encodes it as PNG and sends it as Base64 under the given name. A file
     * that can't be found is only logged, one that can't be decoded is skipped, and the caller
     * still keeps the name.
     */
    private static void uploadImage(Context context, String path, String name, ResourceRepository repository) {

        try {

            File file = new File(path);
            FileInputStream stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (bitmap == null) {
                // Not an image: nothing is sent, as for a missing file
                return;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 is ignored. Base64.DEFAULT also inserts line
            // breaks into the encoded text.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            String encodedImage = Base64.encodeToString(bitmapdata, Base64.DEFAULT);

            ImageUploadBody body = new ImageUploadBody();
            body.imageFileName = name;
            body.data = encodedImage;

            repository.uploadImage(context, body);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
