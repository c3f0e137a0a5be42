/*
 * Lets the user review a stored quiz as flash cards. onCreate reads the quiz row for its title,
 * then walks the question rows and builds a card for each from QuizCardFactory, with a hidden
 * answer line below it. answerText gathers a question's answers into display text; tapping a card
 * reveals that text and, for a question with a language, the speak button. The activity is the
 * speech init listener handed to every card, and the SpeechHelper it owns is shut down in
 * onDestroy.
 */
package com.pridevel.pridevel.scenePlay;

import ac.topgrade.android.languages.R;

import android.database.Cursor;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.data.queries.QuizQueries;
import com.pridevel.pridevel.database.queries.AnswerQueries;
import com.pridevel.pridevel.database.queries.QuestionStore;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.scenePlay.quizrow.QuizCardFactory;
import com.pridevel.pridevel.speech.SpeechHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the questions of the local quiz whose entry _id comes as "mOfflineQuizDbIndex", one card
 * each. Tapping a card shows its answer and, for a question with a language, its speak button.
 */
public class PlayQuizActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    /**
     * One helper for all cards, so speaking one card's text cuts off another's.
     */
    private final SpeechHelper speechHelper = new SpeechHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_quiz);

        setUpToolbar();

        // A missing extra gives -1, which is still queried as the id "-1".
        int quizIndex = getIntent().getIntExtra("mOfflineQuizDbIndex", -1);
        String quizId = String.valueOf(quizIndex);

        Cursor quiz = QuizQueries.getQuiz(quizId);
        try {
            // With no quiz row the activity stays open and shows only the message; questions are
            // never read.
            if (!quiz.moveToFirst()) {
                showMessage(R.string.courses_quiz_unavailable);
                return;
            }
            setTitle(quiz.getString(quiz.getColumnIndexOrThrow("title")));
        } finally {
            // The finally closes the cursor on the early return as well.
            quiz.close();
        }

        LinearLayout questionsLayout = (LinearLayout) findViewById(R.id.questionsLL);
        int count = 0;
        Cursor questions = QuestionStore.getQuestions(quizId, null);
        try {
            while (questions.moveToNext()) {
                int questionId = questions.getInt(questions.getColumnIndexOrThrow("_id"));
                String prompt = questions.getString(questions.getColumnIndexOrThrow("question_title"));
                String language = questions.getString(questions.getColumnIndexOrThrow("question_lang"));
                // A null title becomes an empty prompt, so the card always has text to set.
                questionsLayout.addView(buildQuestionView(quizId, questionId, prompt == null ? "" : prompt, language));
                count++;
            }
        } finally {
            questions.close();
        }

        // count, not the cursor, tells whether any card was added.
        if (count == 0) {
            showMessage(R.string.courses_no_questions);
        }
    }

    /**
     * A question card with its answer under it, hidden until the card is tapped.
     */
    private View buildQuestionView(String quizId, int questionId, String prompt, String language) {
        // A blank or whitespace-only language counts as none, so no tag is set and the speak
        // button is never revealed.
        boolean speaks = language != null && !language.trim().isEmpty();

        LinearLayout questionView = QuizCardFactory.createRow(this, LinearLayout.VERTICAL);
        CardView card = QuizCardFactory.createQuestionCard(this, prompt, this, speechHelper, false, quizId, speaks);

        // The factory's card holds one column: the prompt, then the speak button.
        ViewGroup cardColumn = (ViewGroup) card.getChildAt(0);
        TextView promptView = (TextView) cardColumn.getChildAt(0);
        final View speakButton = cardColumn.getChildAt(1);
        if (speaks) {
            // SpeechHelper speaks in the language of this tag.
            promptView.setTag(R.string.langLocal, language.trim());
        }

        final TextView answerView = new TextView(this);
        answerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        answerView.setPadding(24, 0, 24, 16);
        // The answer text is built once, when the card is made; later changes to the answers show
        // only when the activity is created again.
        answerView.setText(answerText(questionId));
        answerView.setVisibility(View.GONE);

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps only reveal; nothing hides the answer again.
                answerView.setVisibility(View.VISIBLE);
                if (speaks) {
                    speakButton.setVisibility(View.VISIBLE);
                }
            }
        });

        questionView.addView(card);
        questionView.addView(answerView);
        return questionView;
    }

    /**
     * The question's correct answers, one a line; when none is marked correct (pairs, orderings)
     * every answer, in its order, with its second half.
     */
    private String answerText(int questionId) {
        // The three lists are filled in step, so index i in all and in ranks refers to the same
        // answer.
        final List<String> correct = new ArrayList<>();
        final List<String> all = new ArrayList<>();
        final List<Integer> ranks = new ArrayList<>();

        Cursor answers = AnswerQueries.getAnswers(questionId);
        try {
            while (answers.moveToNext()) {
                String text;
                // Answers of type 1 show a fixed label instead of their stored text.
                if (answers.getInt(answers.getColumnIndexOrThrow("answer_type")) == 1) {
                    text = getString(R.string.courses_image_answer);
                } else {
                    text = answers.getString(answers.getColumnIndexOrThrow("answer_text"));
                    if (text == null) {
                        text = "";
                    }
                    String secondHalf = answers.getString(answers.getColumnIndexOrThrow("answer_text_second_half"));
                    if (secondHalf != null && !secondHalf.isEmpty()) {
                        // For example, a pair with halves "cat" and "chat" becomes "cat → chat".
                        text = text + " \u2192 " + secondHalf;
                    }
                }
                // An answer may be added to both lists; correct is used only when it is not empty.
                if (answers.getInt(answers.getColumnIndexOrThrow("answer_is_true_value")) == 1) {
                    correct.add(text);
                }
                all.add(text);
                ranks.add(answers.getInt(answers.getColumnIndexOrThrow("answer_order_number")));
            }
        } finally {
            answers.close();
        }

        List<String> shown = correct;
        if (correct.isEmpty()) {
            // Indexes are sorted instead of the texts, so each text keeps its rank; for example,
            // ranks 2, 0, 1 for A, B, C give the order 1, 2, 0, which shows B, C, A.
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                order.add(i);
            }
            // A stable sort, so answers without an order keep the order they were added in.
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return Integer.compare(ranks.get(a), ranks.get(b));
                }
            });
            shown = new ArrayList<>();
            for (Integer i : order) {
                shown.add(all.get(i));
            }
        }

        // A question with no answers gives an empty string, so its card reveals nothing.
        return TextUtils.join("\n", shown);
    }

    private void showMessage(int message) {
        findViewById(R.id.questionsScrollView).setVisibility(View.GONE);
        TextView messageView = (TextView) findViewById(R.id.quizMessageTV);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Hears whether the speech engine started (on the first speak).
     */
    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Toast.makeText(this, R.string.courses_speech_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the engine and re-enables any button still disabled in the middle of speech.
        speechHelper.shutdown();
        super.onDestroy();
    }
}
