package com.pridevel.pridevel.sceneMakeQuiz;

import ac.topgrade.android.languages.R;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pridevel.pridevel.application.AppVariant;
import com.pridevel.pridevel.utils.LanguageNames;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Icons and titles for course and quiz rows.
 */
public class QuizViewHelper {

    /** The colours a badge is picked from, by its text. */
    private static final int[] BADGE_COLORS = {
            R.color.quizBlue, R.color.flashcardGreen, R.color.topgrade_language_red,
            R.color.app_primary, R.color.green_mid, R.color.darkRed
    };

    /**
     * Shows a badge with the course id; in the languages variant that id is a language code.
     */
    public static void setIconForId(String id, ImageView view) {
        String text = id == null ? "" : id.split("[-_]")[0].toUpperCase(Locale.ROOT);
        setBadge(text, view);
    }

    /**
     * The title for a course id: the language's name in the languages variant, otherwise the id.
     */
    public static String titleForId(String id) {
        if (AppVariant.isLanguageLearning()) {
            return LanguageNames.getLanguageName(id);
        }
        return id;
    }

    /**
     * Loads the image at url into view; a missing or unloadable image shows android's broken-image
     * icon.
     */
    public static void loadIcon(String url, ImageView view) {
        if (url == null || url.trim().isEmpty()) {
            Picasso.with(view.getContext()).cancelRequest(view);
            view.setImageResource(android.R.drawable.ic_menu_report_image);
            return;
        }
        Picasso.with(view.getContext())
                .load(url)
                .error(android.R.drawable.ic_menu_report_image)
                .into(view);
    }

    /**
     * Shows a badge with the category's first letter, or the cloud icon when there is no category.
     */
    public static void setCategoryIcon(String category, ImageView view) {
        if (category == null || category.trim().isEmpty()) {
            view.setImageResource(R.drawable.ic_cloud_black_24);
            return;
        }
        setBadge(category.trim().substring(0, 1).toUpperCase(Locale.ROOT), view);
    }

    private static void setBadge(String text, ImageView view) {
        int colorRes = BADGE_COLORS[Math.abs(text.hashCode() % BADGE_COLORS.length)];
        int color = view.getResources().getColor(colorRes);
        view.setImageDrawable(new BadgeDrawable(text, color));
    }

    /**
     * A filled circle with short centred text, sized to the view it is shown in.
     */
    private static class BadgeDrawable extends Drawable {
        private final String text;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BadgeDrawable(String text, int color) {
            this.text = text;
            circlePaint.setColor(color);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
            // Longer codes get a smaller font so they stay inside the circle.
            textPaint.setTextSize(radius * (text.length() > 2 ? 0.6f : 0.8f));
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
