/*
 * Static helpers that fill list-row ImageViews and titles; nothing is kept between calls.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import ac.topgrade.android.languages.R;

import android.widget.ImageView;

import com.pridevel.pridevel.application.AppVariant;
import com.pridevel.pridevel.utils.LanguageNames;
import com.squareup.picasso.Picasso;

/**
 * Icons and titles for course and quiz rows.
 */
public class QuizViewHelper {

    /**
     * Shows the course placeholder icon for a course id.
     */
    public static void setIconForId(String id, ImageView view) {
        // The id is not used; every course gets the same placeholder.
        view.setImageResource(R.drawable.ic_course_placeholder);
    }

    /**
     * The title for a course id: the language's name in the languages variant, otherwise the id.
     */
    public static String titleForId(String id) {
        if (AppVariant.isLanguageLearning()) {
            // Whatever LanguageNames returns is used as is, with no fallback to the id.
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
            // Cancelling first stops an earlier load for a recycled view from later replacing the
            // broken-image icon.
            Picasso.with(view.getContext()).cancelRequest(view);
            view.setImageResource(android.R.drawable.ic_menu_report_image);
            return;
        }
        // No placeholder is set, so the view keeps its old image until the load finishes, or shows
        // the error drawable if the load fails.
        Picasso.with(view.getContext())
                .load(url)
                .error(android.R.drawable.ic_menu_report_image)
                .into(view);
    }

    /**
     * Shows the category placeholder icon, or the cloud icon when there is no category.
     */
    public static void setCategoryIcon(String category, ImageView view) {
        if (category == null || category.trim().isEmpty()) {
            view.setImageResource(R.drawable.ic_cloud_black_24);
            return;
        }
        // Any non-blank category gets the same placeholder; the value itself does not pick the
        // icon.
        view.setImageResource(R.drawable.ic_category_placeholder);
    }
}
