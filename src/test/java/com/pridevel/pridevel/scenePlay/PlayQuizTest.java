/*
 * Drives PlayQuizActivity under Robolectric over rows written straight into the app database.
 * quiz() adds an entry with one question, play() opens the activity for that entry, and row() and
 * cardChild() walk its view tree to the first question's card. speak() reveals the answer, taps
 * the speak button and finishes the shadow TextToSpeech start-up by hand, so the spoken text and
 * language can be checked. Each test starts from TestApi.reset() and links answers to question id
 * 1, the id the first inserted question is expected to get.
 */
package com.pridevel.pridevel.scenePlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.languages.R;

import android.content.ContentValues;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.application.MainApplication;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayQuizTest {

    @Before
    public void setUp() throws Exception {
        TestApi.reset();
        // Only French is marked available on the shadow engine, so the German quiz in the second
        // test is expected to be refused.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
    }

    /**
     * Takes column and value pairs in turn and stores every value in its string form;
     * insertOrThrow makes a bad insert fail the test at once instead of returning -1.
     */
    private static long insert(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return MainApplication.database.getWritableDatabase().insertOrThrow(table, null, cv);
    }

    private static long quiz(String question, String language) {
        long quiz = insert("entry", "title", "Quiz");
        insert("questionTable", "question_title", question, "question_corresponding_quiz", quiz, "question_lang", language);
        return quiz;
    }

    private static PlayQuizActivity play(long quizId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayQuizActivity.class)
                .putExtra("mOfflineQuizDbIndex", (int) quizId);
        return Robolectric.buildActivity(PlayQuizActivity.class, intent).setup().get();
    }

    /** The first question's row: its card (prompt, speak button), then its answer. */
    private static ViewGroup row(PlayQuizActivity activity) {
        // The first question's row is child 1 of questionsLL, not child 0.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.questionsLL)).getChildAt(1);
    }

    private static View cardChild(ViewGroup row, int index) {
        // Row child 0 is the card, and its own first child holds the prompt at index 0 and the
        // speak button at index 1.
        return ((ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    private static String message(PlayQuizActivity activity) {
        return ((TextView) activity.findViewById(R.id.quizMessageTV)).getText().toString();
    }

    private static ShadowTextToSpeech speak(ViewGroup row) {
        // Clicking the card reveals the answer before the speak button is pressed.
        row.getChildAt(0).performClick();
        cardChild(row, 1).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine never reports start-up on its own, so onInit(SUCCESS) is called here
        // to let the prompt be spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void cardsShowQuestionsAndSpeakTheirPrompt() {
        long quiz = quiz("Bonjour", "fr");
        // Both answers point at question id 1, and only the true one, Hello, is expected in the
        // answer view.
        insert("answerTable", "answer_text", "Hello", "answer_is_true_value", 1, "answer_corresponding_question", 1);
        insert("answerTable", "answer_text", "Goodbye", "answer_is_true_value", 0, "answer_corresponding_question", 1);

        PlayQuizActivity activity = play(quiz);
        ViewGroup row = row(activity);
        TextView answer = (TextView) row.getChildAt(1);
        assertEquals("Bonjour", ((TextView) cardChild(row, 0)).getText().toString());

        ShadowTextToSpeech tts = speak(row);
        assertTrue(answer.isShown() && answer.getText().toString().equals("Hello"));
        assertEquals("Bonjour", tts.getLastSpokenText());
        assertEquals("fr", tts.getCurrentLanguage().getLanguage());
        // While speaking the button stays disabled, and idling the main looper runs the posted
        // work that enables it again.
        assertFalse(cardChild(row, 1).isEnabled());
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(cardChild(row, 1).isEnabled());
    }

    @Test
    public void answersInOrderOnlyLanguagesSpeakAndMissingOrEmptyQuizzesAreTold() {
        // An empty language code is expected to hide the speak button, as checked below.
        long quiz = quiz("Sort", "");
        insert("answerTable", "answer_text", "two", "answer_order_number", 2, "answer_corresponding_question", 1);
        // Rows are inserted out of order: the expected text lists them by answer_order_number 1,
        // 2, 3, joins a second half with an arrow, and shows answer_type 1 as (image).
        insert("answerTable", "answer_text", "one", "answer_text_second_half", "1", "answer_order_number", 1, "answer_corresponding_question", 1);
        insert("answerTable", "answer_text", "x.png", "answer_type", 1, "answer_order_number", 3, "answer_corresponding_question", 1);
        ViewGroup row = row(play(quiz));
        row.getChildAt(0).performClick();
        assertEquals("one \u2192 1\ntwo\n(image)", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, cardChild(row, 1).getVisibility());

        // German was never made available, so nothing is spoken and a toast says why.
        assertNull(speak(row(play(quiz("Hallo", "de")))).getLastSpokenText());
        assertEquals("This language can't be spoken on this device.", ShadowToast.getTextOfLatestToast());

        // No entry has id 99, so the missing-quiz message is expected, while an entry with no
        // questions gets its own message.
        assertEquals("This quiz could not be found.", message(play(99)));
        assertEquals("This quiz has no questions yet.", message(play(insert("entry", "title", "Empty"))));
    }
}
