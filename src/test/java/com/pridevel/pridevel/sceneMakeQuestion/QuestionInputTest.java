/*
 * Drives QuestionInputActivity the way a user would, through Robolectric: typing into fields,
 * clicking buttons and dialog choices, answering a gallery pick and saving. It then reads back
 * what was written to questionTable and answerTable. setUp clears the session and inserts the
 * entry row that start() addresses as quiz 1. rows() renders query results as compact strings, and
 * answers() joins answers to their question's type, so each test compares whole rows at once.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.application.MainApplication;

import java.io.*;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The question editor, started with the extras it reads, for quiz 1 of `entry`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionInputTest {
    /**
     * Static because Robolectric, not the test, creates the Gallery provider, and the provider
     * reads the path from here.
     */
    private static String galleryPath;
    /**
     * The columns are quiz, title, time, explanation, language and image path, so "[1|Q|60|||]"
     * means quiz 1, title Q, 60 seconds and nothing else.
     */
    private static final String QUESTION = "select question_corresponding_quiz, question_title, time, question_explanation, question_lang, image_path from questionTable";

    @Before
    public void setUp() throws Exception {
        TestApi.reset();
        // This is the only entry row and is expected to get _id 1, which start() passes as the
        // quiz under editing.
        db().execSQL("insert into entry (title, quiz_is_quiz) values ('Quiz', 1)");
    }

    @Test
    public void savesANewQuestionOfEachTypeWithItsAnswers() {
        String[][] types = {
                {"multipleChoice", "Multiple Choice", "[a0||1|||0|, a1||0|||0|]"},
                {"fillInTheBlanks", "Fill In The Blank", "[a0|||1|||]"},
                {"matching", "Matching", "[a0|a1|||0||]"},
                {"ordering", "Ordering", "[a0||||0||, a1||||1||]"},
                {"speechRecognition", "Speech Recognition", "[a0||||||]"}};
        // Each type gets a fresh activity, and the row checks filter by type, so earlier saves do
        // not affect later ones.
        for (String[] type : types) {
            QuestionInputActivity activity = start(type[0], -1);
            assertEquals(type[1], activity.getSupportActionBar().getTitle());
            ViewGroup answers = activity.findViewById(R.id.myAnswersTableLayout);
            // The add buttons are all collected before any is clicked, so each is clicked once and
            // buttons added by those clicks are not.
            for (View add : views(answers, Button.class, "Add Text", "Add Another")) add.performClick();
            List<View> fields = views(answers, EditText.class);
            for (int i = 0; i < fields.size(); i++) ((EditText) fields.get(i)).setText("a" + i);
            // Where a blank button exists, clicking it blanks the answer; the expected
            // fill-in-the-blanks row has blank set to 1.
            if (answers.findViewById(R.id.blankButton) != null) answers.findViewById(R.id.blankButton).performClick();
            save(activity, type[0]);

            assertEquals("Question saved", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            // The title is the type name passed to save, and 60 is the time the editor starts
            // with.
            assertEquals("[1|" + type[0] + "|60|||]", rows(QUESTION + " where type = '" + type[0] + "'"));
            // For multipleChoice, "[a0||1|||0|, a1||0|||0|]" means a0 is marked true and a1 false,
            // both with answer type 0.
            assertEquals(type[2], answers(type[0]));
        }
    }

    @Test
    public void saveWithAMissingPartShowsItsToastAndSavesNothing() {
        // type, title, time, first answer field, the toasts
        String[][] cases = {
                {"speechRecognition", "", "60", "a", "You did not enter a question"},
                {"speechRecognition", "Q", "", "a", "You did not set a time"},
                {"speechRecognition", "Q", "60", "", "You need to enter an answer."},
                {"multipleChoice", "Q", "60", "", "You need to enter at least one correct answer", "You need to enter at least one incorrect answer"},
                {"fillInTheBlanks", "Q", "60", "a", "You need a blanked out answer text. Press the showing icon to blank out an answer."},
                {"matching", "Q", "60", "a", "You need at least one answer pair with text"},
                {"ordering", "Q", "60", "", "You need at least one answer with text"}};
        // Each case starts a fresh editor after clearing toasts, so only that case's messages are
        // checked.
        for (String[] c : cases) {
            ShadowToast.reset();
            QuestionInputActivity activity = start(c[0], -1);
            List<View> fields = views(activity.findViewById(R.id.myAnswersTableLayout), EditText.class);
            // Only the first answer field is filled, and only when the type shows one.
            if (!fields.isEmpty()) ((EditText) fields.get(0)).setText(c[3]);
            ((EditText) activity.findViewById(R.id.questionTimeSecondsEditText)).setText(c[2]);
            // The title goes in last, through save, which then taps Save.
            save(activity, c[1]);

            // Every message from index 4 on must have shown; an empty first multipleChoice answer
            // triggers both the correct-answer and the incorrect-answer message.
            for (int i = 4; i < c.length; i++) assertTrue(c[i], ShadowToast.showedToast(c[i]));
            // A refused save neither confirms nor closes the screen.
            assertFalse(ShadowToast.showedToast("Question saved") || activity.isFinishing());
        }
        // After all seven refused saves, both tables are still empty.
        assertEquals("[0|0]", rows("select (select count(*) from questionTable), (select count(*) from answerTable)"));
    }

    @Test
    public void editingLoadsTheQuestionRemovesItsImageAndSavingReplacesItsAnswers() {
        String image = "/data/app_imageDir/stored.png";
        // The first question row, expected to get _id 1, the id the editor is then started with.
        db().execSQL("insert into questionTable (question_title, time, question_explanation, question_lang, image_path, type, "
                + "question_corresponding_quiz) values ('Old', 30, 'Why', 'fr', ?, 'multipleChoice', 1)", new Object[]{image});
        // Three answers: Yes, true, with language de; an image answer (answer_type 1) whose text
        // is the image path; and No, false.
        db().execSQL("insert into answerTable (answer_text, answer_is_true_value, answer_type, answer_lang, answer_corresponding_question) "
                + "values ('Yes', 1, 0, 'de', 1), (?, 1, 1, null, 1), ('No', 0, 0, null, 1)", new Object[]{image});

        QuestionInputActivity activity = start("multipleChoice", 1);
        List<View> fields = views(activity.findViewById(R.id.myAnswersTableLayout), EditText.class);
        // The stored fr shows as French and the image button reads Change Image. Only Yes and No
        // get text fields, because the image answer has none.
        assertEquals("Old|30|Why|French|Change Image|Yes|No", text(activity, R.id.questionTitleEditText, R.id.questionTimeSecondsEditText,
                R.id.questionExplanationEditText, R.id.innerCurrentLangTextView, R.id.imageButton) + "|" + text(fields.get(0)) + "|" + text(fields.get(1)));

        activity.findViewById(R.id.removeImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the confirm button run before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The image card is hidden and the button is back to Add Image.
        assertEquals(View.GONE + " Add Image", activity.findViewById(R.id.imageCardView).getVisibility() + " " + text(activity, R.id.imageButton));

        ((EditText) fields.get(1)).setText("Nope");
        save(activity, "New");
        // The image path is gone, while the explanation and language remain.
        assertEquals("[1|New|30|Why|fr|]", rows(QUESTION));
        // The answers are rewritten in order: Yes keeps de, the image answer keeps its path, and
        // No is now Nope.
        assertEquals("[Yes||1|||0|de, " + image + "||1|||1|, Nope||0|||0|]", answers("multipleChoice"));
    }

    @Test
    public void galleryImagesAreScaledShownAndSavedAsPngCopies() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 350x175 PNG in the app's files dir serves as the picked image.
            Bitmap.createBitmap(350, 175, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        galleryPath = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        QuestionInputActivity activity = start("multipleChoice", -1);
        activity.findViewById(R.id.imageButton).performClick();
        pickFromGallery(activity);
        ImageView shown = activity.findViewById(R.id.imageView);
        // Picasso hands its results over in batches after 200 ms of the paused clock
        TestApi.await(() -> {
            // Each poll moves the paused main clock on by 100 ms, so Picasso's batched delivery
            // can happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.getDrawable() != null;
        });
        // The question image is copied into the app's imageDir, and exactly one file is expected
        // there at this point.
        File[] copies = activity.getDir("imageDir", Context.MODE_PRIVATE).listFiles();
        Bitmap copy = BitmapFactory.decodeStream(new FileInputStream(copies[0]));
        // 700x350 is the picked 350x175 doubled on each side.
        assertEquals("1 700x350 Change Image", copies.length + " " + copy.getWidth() + "x" + copy.getHeight() + " " + text(activity, R.id.imageButton));

        ViewGroup answers = activity.findViewById(R.id.myAnswersTableLayout);
        views(answers, Button.class, "Add Image").get(0).performClick();
        pickFromGallery(activity);
        // A RelativeLayout appearing among the answers shows that the image answer is on screen.
        TestApi.await(() -> !views(answers, RelativeLayout.class).isEmpty());
        // The second Add Text button adds a text answer, whose field is then the first EditText,
        // since the image answer has none.
        views(answers, Button.class, "Add Text").get(1).performClick();
        ((EditText) views(answers, EditText.class).get(0)).setText("No");
        save(activity, "Q");
        // The question keeps the first copy's path as its image.
        assertEquals("[1|Q|60|||" + copies[0].getPath() + "]", rows(QUESTION));
        // The answer image's file name under imageDir is masked to x. The first row is then an
        // image answer marked true with answer_type 1, and the second is No, false, type 0.
        assertEquals("[imageDir/x.png||1|||1|, No||0|||0|]", answers("multipleChoice").replaceAll(copies[0].getParent() + "/\\w+", "imageDir/x"));
    }

    @Test
    public void languagePickerTrueFalsePromptAndTimeRange() {
        // Turning on languageEditSettings makes the editor show the language pickers.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE).edit().putBoolean("languageEditSettings", true).commit();
        QuestionInputActivity activity = start("speechRecognition", -1);
        ViewGroup answers = activity.findViewById(R.id.myAnswersTableLayout);
        TextView questionLang = activity.findViewById(R.id.innerCurrentLangTextView);
        // The same id inside the answers section finds the answer's own language view, not the
        // question's.
        TextView answerLang = answers.findViewById(R.id.innerCurrentLangTextView);
        pickLanguage(questionLang, "French");
        pickLanguage(answerLang, "German");
        assertEquals("French German", questionLang.getText() + " " + answerLang.getText());
        ((EditText) views(answers, EditText.class).get(0)).setText("Guten Tag");
        EditText time = activity.findViewById(R.id.questionTimeSecondsEditText);
        time.getText().clear();
        // After being typed piece by piece and then overwritten with 6001, the field is expected
        // to settle at 6000.
        for (String typed : new String[]{"0", "6", "000", "1"}) time.getText().append(typed);
        time.getText().replace(0, 4, "6001");
        assertEquals("6000", text(time));
        save(activity, "Q");
        assertEquals("[1|Q|6000||fr|]", rows(QUESTION));
        // The answer row carries only its text and the de language.
        assertEquals("[Guten Tag||||||de]", answers("speechRecognition"));

        // The trueFalseOption extra makes the editor open a prompt for the statement as it starts.
        QuestionInputActivity trueFalse = start("multipleChoice", -1, "trueFalseOption");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.trueFalseQuestionEditText)).setText("The sky is green");
        // Marking the statement false should make False the correct answer.
        prompt.findViewById(R.id.falseRadioButton).performClick();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The sky is green", text(trueFalse, R.id.questionTitleEditText));
        trueFalse.findViewById(R.id.buttonSave).performClick();
        // False is stored first and marked true; True comes second and is marked false.
        assertEquals("[False||1|||0|, True||0|||0|]", answers("multipleChoice"));
    }

    private static void pickLanguage(TextView button, String name) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The loop below scans the list items in order until one equals the name.
        int at = 0;
        while (!name.equals(list.getItemAtPosition(at))) at++;
        list.performItemClick(null, at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses "Gallery" in the image source dialog and answers the pick with a MediaStore item. */
    private static void pickFromGallery(Activity activity) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gallery pick is the next activity started for a result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Replies RESULT_OK with a content URI, which the screen then queries through Gallery.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** Stands in for the MediaStore: the picked image's DATA, WIDTH and HEIGHT, as the screen asks for them. */
    public static class Gallery extends ContentProvider {
        /**
         * Ignores the URI and the filters and returns one row. columns must name exactly three
         * entries, matching the order of the row's values, or addRow throws.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{galleryPath, 350, 175});
            return cursor;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * The quiz under editing is always 1, the entry that setUp inserts.
     */
    private static QuestionInputActivity start(String type, long questionId, String... flags) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionInputActivity.class)
                .putExtra("questionType", type).putExtra("quizUnderEditingIndex", 1);
        // -1 means a new question, so no question id is sent.
        if (questionId != -1) intent.putExtra("questionUnderEditingIndex", questionId);
        for (String flag : flags) intent.putExtra(flag, true);
        return Robolectric.buildActivity(QuestionInputActivity.class, intent).setup().get();
    }

    private static void save(Activity activity, String title) {
        ((EditText) activity.findViewById(R.id.questionTitleEditText)).setText(title);
        activity.findViewById(R.id.buttonSave).performClick();
    }

    /** Shown views of a type under root, in layout order; with texts, only those showing one of them. */
    private static List<View> views(View root, Class<?> type, String... texts) {
        List<View> found = new ArrayList<>();
        // A hidden view hides its whole subtree from the search.
        if (root.getVisibility() != View.VISIBLE) return found;
        // text(root) is reached only when texts are given and the view matches the type, so a
        // search with texts must use a TextView kind of type.
        if (type.isInstance(root) && (texts.length == 0 || Arrays.asList(texts).contains(text(root)))) found.add(root);
        // The walk is depth first, visiting a parent before its children, which gives layout
        // order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type, texts));
        return found;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of the first views with these ids, joined by "|". */
    private static String text(Activity activity, int... ids) {
        StringJoiner texts = new StringJoiner("|");
        for (int id : ids) texts.add(text(activity.findViewById(id)));
        return texts.toString();
    }

    /** Text, second half, true, blank, order, type and lang of the answers to the type's questions. */
    private static String answers(String type) {
        // The type goes into the SQL as text, and answers come out in insertion order by their
        // _id.
        return rows("select answer_text, answer_text_second_half, answer_is_true_value, answer_is_blank, answer_order_number, answer_type, "
                + "answer_lang from answerTable join questionTable q on answer_corresponding_question = q._id where type = '" + type + "' order by answerTable._id");
    }

    private static SQLiteDatabase db() {
        return MainApplication.database.getWritableDatabase();
    }

    /** The rows as "[a|b, c|d]", null shown as nothing. */
    private static String rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringJoiner row = new StringJoiner("|");
                // Null becomes an empty slot, which is why unset columns show as || in the
                // expected rows.
                for (int i = 0; i < c.getColumnCount(); i++) row.add(c.isNull(i) ? "" : c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows.toString();
    }
}
