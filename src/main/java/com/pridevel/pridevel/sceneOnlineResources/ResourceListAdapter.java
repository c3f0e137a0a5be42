/*
 * Binds a list of online quizzes to rows that show each quiz's title, category and category icon.
 * Each row also stores the quiz's remote id, its rating as text and its update time as tags on the
 * title view, so a click handler can read them from the row alone. Rows are recycled through
 * convertView, so every text and tag is set on each bind, not only when a row is inflated.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.languages.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.database.models.Quiz;
import com.pridevel.pridevel.sceneMakeQuiz.QuizViewHelper;

import java.util.ArrayList;

/**
 * Rows of online resources. The title view carries the remote id, rating and update time that
 * QuizDownloadListener reads.
 */
public class ResourceListAdapter extends BaseAdapter {
    /**
     * Filled by the screen and PagedResourceLoader; call notifyDataSetChanged after a change.
     */
    public ArrayList<Quiz> items = new ArrayList<>();
    /**
     * Taken once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;

    ResourceListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Quiz getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the slot rather than the quiz when
        // items changes; BaseAdapter's hasStableIds stays false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated against parent with attachToRoot false, so the row gets the list's layout
            // params while the list adds the row itself.
            view = inflater.inflate(R.layout.item_resource_row, parent, false);
        }

        Quiz quiz = items.get(position);
        TextView quizTitle = (TextView) view.findViewById(R.id.quizTitle);
        TextView quizSubTitle = (TextView) view.findViewById(R.id.quizSubTitle);
        ImageView quizIcon = (ImageView) view.findViewById(R.id.quizIcon);

        quizTitle.setText(quiz.title);
        // Every tag is rewritten on each bind, because a recycled row still carries the previous
        // quiz's tags.
        quizTitle.setTag(R.string.quiz_id, quiz.onlineId);
        // The rating is stored as text through String.valueOf, not as the number, so readers get a
        // String tag.
        quizTitle.setTag(R.string.averageScoreFromAllRatings, String.valueOf(quiz.averageScoreFromAllRatings));
        // QuizDownloadListener shows the tag's text, so a missing time is blank.
        quizTitle.setTag(R.string.updated_at, quiz.updatedAt != null ? quiz.updatedAt : "");

        quizSubTitle.setText(quiz.category);
        // The icon follows the same category text that is shown as the subtitle.
        QuizViewHelper.setCategoryIcon(quiz.category, quizIcon);
        return view;
    }
}
