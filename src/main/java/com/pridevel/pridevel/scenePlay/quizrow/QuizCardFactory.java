/*
 * Builds, in code, a card that holds a centered question text with a speak button below it.
 * createQuestionCard makes the card and puts a vertical row from createRow inside it. It adds the
 * question TextView to that row, then the button from createSpeakButton. The button's click
 * listener hands the question's text, the TextView and the pressed button to SpeechHelper.speak.
 * The speaker drawable is loaded once and kept in a static field that every later button reuses.
 */
package com.pridevel.pridevel.scenePlay.quizrow;

import ac.topgrade.android.languages.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevel.pridevel.speech.SpeechHelper;
import com.pridevel.pridevel.utils.DimensionUtils;
import com.pridevel.pridevel.scenePlay.PlayQuizActivity;

/**
 * A factory for the creation of quiz card components
 */

public class QuizCardFactory {
    /**
     * Set on the first createSpeakButton call from that call's Context, then reused for the life
     * of the class, so later contexts never reload it.
     */
    private static Drawable volumeIcon;

    /**
     * Creates a row view group with the provided context and orientation
     *
     * @param context     android.content.Context: the current context the row should be made in
     * @param orientation int: the desired orientation for the row
     * @return LinearLayout: the row that was just made
     */
    public static LinearLayout createRow(Context context, int orientation) {
        LinearLayout row = new LinearLayout(context);
        // The row fills its parent's width and is only as tall as its children.
        row.setLayoutParams(new LinearLayout.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        row.setOrientation(orientation);
        return row;
    }

    public static ImageButton createSpeakButton(final TextView questionTV, Context context, PlayQuizActivity activity, SpeechHelper speakHelper, String quizUuid, Boolean speaks) {
        ImageButton speakButton = new ImageButton(context);
        Resources resources = context.getResources();
        // 8 dp and 30 dp are scaled by the display density, so at density 2.0 the margin is 16 px
        // and the button is 60 px square; the int cast drops any fraction.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                resources.getDisplayMetrics());
        int imageDimensionPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                resources.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageDimensionPixels, imageDimensionPixels);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.gravity = Gravity.CENTER;
        speakButton.setLayoutParams(layoutParams);
        if (volumeIcon == null) {
            volumeIcon = context.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp);
        }
        speakButton.setImageDrawable(volumeIcon);
        // The text is read here, when the button is built, so the listener speaks this text even
        // if questionTV is changed later; the TextView itself is still passed for speak to use.
        speakButton.setOnClickListener(createSpeakClickListener(questionTV.getText().toString(), questionTV, activity, context, speakHelper, quizUuid));
        // With no background only the icon shows, without the default button frame.
        speakButton.setBackground(null);
        // speaks is unboxed here, so a null Boolean throws NullPointerException; GONE also frees
        // the space the button would take.
        if (!speaks) speakButton.setVisibility(View.GONE);
        return speakButton;
    }

    private static View.OnClickListener createSpeakClickListener(final String textToSpeak, final TextView questionTV, final PlayQuizActivity activity, final Context context, final SpeechHelper speakHelper, final String quizUuid) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast to ImageButton holds because this listener is only attached, in
                // createSpeakButton, to an ImageButton.
                speakHelper.speak(activity, context, textToSpeak, activity, questionTV, (ImageButton) v, quizUuid);
            }
        };
    }

    /**
     * isAnswered and speaks pick the button's state: speaks false gives GONE, speaks true and not
     * answered gives INVISIBLE, which keeps its space so the card does not grow when it is shown,
     * and both true leaves it visible.
     */
    public static CardView createQuestionCard(Context context, String questionPrompt, PlayQuizActivity activity, SpeechHelper speakHelper, Boolean isAnswered, String quizUuid, Boolean speaks) {
        CardView cardView = new CardView(context);
        cardView.setRadius(9f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Card margins go through dpToPx, but the content padding and the text padding below are
        // raw pixel counts, so those look smaller on denser screens.
        int cardMarginY = DimensionUtils.dpToPx(8);
        int cardMarginX = DimensionUtils.dpToPx(2);
        layoutParams.leftMargin = layoutParams.rightMargin = cardMarginX;
        layoutParams.topMargin = layoutParams.bottomMargin = cardMarginY;
        cardView.setLayoutParams(layoutParams);
        cardView.setContentPadding(15, 15, 15, 15);

        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        cardView.setMaxCardElevation(8);
        cardView.setCardElevation(5);

        LinearLayout questionLayout = createRow(context, LinearLayout.VERTICAL);

        TextView question = new TextView(context);
        question.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        question.setText(questionPrompt);
        question.setGravity(Gravity.CENTER);
        // The text appearance is applied before the color, because the appearance sets a color of
        // its own that setTextColor then overrides with black.
        question.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        question.setTextColor(Color.BLACK);
        question.setPadding(5, 20, 5, 8);
        questionLayout.addView(question);

        ImageButton speakButton = createSpeakButton(question, context, activity, speakHelper, quizUuid, speaks);
        // Runs after createSpeakButton so it only swaps VISIBLE for INVISIBLE; when speaks is
        // false the button is already GONE and stays so.
        if (!isAnswered && speaks) {
            speakButton.setVisibility(View.INVISIBLE);
        }
        questionLayout.addView(speakButton);
        cardView.addView(questionLayout);
        return cardView;
    }
}
