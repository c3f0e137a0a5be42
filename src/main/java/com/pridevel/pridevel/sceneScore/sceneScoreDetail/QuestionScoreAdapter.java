/*
 * Array adapter that renders QuestionScore rows for the score detail list: the question name, a
 * check or cross icon for the result, and the time of the answer. Like HighScoreAdapter, it holds
 * the displayed list and the full list; QuestionScoreFilter matches question names against the
 * full list and publishes the result into the displayed one, which getCount, getItem, getItemId
 * and getView all read. Both icons are loaded once in the constructor and shared by all rows.
 */
package com.pridevel.pridevel.sceneScore.sceneScoreDetail;

import ac.topgrade.android.languages.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.database.model.QuestionScore;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class QuestionScoreAdapter extends ArrayAdapter implements Filterable
{
    //Member fields
    Drawable checkIcon, clearIcon;
    /**
     * The list shown; starts as the same instance as unfilteredScores and is replaced only when a
     * filter result has rows.
     */
    private List<QuestionScore> scores;
    /**
     * The full list from the constructor; every filter pass starts from it.
     */
    private List<QuestionScore> unfilteredScores;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private QuestionScoreAdapter.QuestionScoreFilter filter;

    /**
     * Reads from the filtered list, not the list handed to super.
     */
    @Override
    public Object getItem(int position) { return getQuestionScore(position); }

    @NonNull
    @Override
    public Filter getFilter()
    {
        if (filter == null)
            filter = new QuestionScoreAdapter.QuestionScoreFilter();

        return filter;
    }

    /**
     * Contains singular filtering mechanism
     */
    private class QuestionScoreFilter extends Filter
    {
        /**
         * Case-insensitive substring match on the question name. Matching walks the full list,
         * so a broader query brings rows back. A null or empty constraint restores unfilteredScores.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults = new FilterResults();
            // Example: constraint "ver" becomes "VER" and matches a question named "Verb",
            // upper-cased to "VERB", but not "Noun".
            if (constraint != null && constraint.length() != 0)
            {
                //Instanciate temporary container
                List<QuestionScore> tempContainer = new ArrayList<>();

                //Iterate through all question scores and add matching ones to temp container
                for (QuestionScore score : unfilteredScores)
                {
                    //If question name contains string
                    if (score.question.name.toUpperCase().contains(constraint.toString().toUpperCase()))
                        tempContainer.add(score); //Add to temporary container
                }

                //Push results to output
                filterResults.values = tempContainer;
                // count must equal the size of values because publishResults branches on count
                // alone.
                filterResults.count = tempContainer.size();
            }
            else
            {
                //Add all values
                filterResults.values = unfilteredScores;
                filterResults.count = unfilteredScores.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults)
        {
            // A zero count leaves scores at the previous result and only invalidates; otherwise
            // the result replaces scores and the list redraws.
            if (filterResults.count == 0)
                notifyDataSetInvalidated();
            else
            {
                QuestionScoreAdapter.this.scores = (List<QuestionScore>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    QuestionScoreAdapter(Context context, ArrayList<QuestionScore> scores)
    {
        super(context, 0, scores);
        // Loaded once here and reused by every row's ImageView, so getView does no resource lookup
        // per row.
        checkIcon = context.getResources().getDrawable(R.drawable.ic_check_green_24dp);
        clearIcon = context.getResources().getDrawable(R.drawable.ic_clear_red_24dp);

        // Both fields point at the same list until a filter publishes a non-empty result.
        this.scores = scores;
        this.unfilteredScores = scores;
    }

    @Override
    public int getCount()
    {
        return scores.size();
    }

    public QuestionScore getQuestionScore(int position) {
        return scores.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return scores.get(position).hashCode();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent)
    {
        // Get the data item for this position
        final QuestionScore myModel = getQuestionScore(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (myModel != null)
        {
            // Inflates only when no recycled row is given; reused rows have their text and icon
            // overwritten below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_question_score_detail_row, parent, false);
            }

            //Instantiate UI elements
            TextView date = (TextView) convertView.findViewById(R.id.score_date);
            TextView questionName = (TextView) convertView.findViewById(R.id.question_name);
            ImageView result = (ImageView) convertView.findViewById(R.id.score_result);

            //Set view data
            questionName.setText(myModel.question.name);
            // Only a score of exactly 1 shows the check; 0 and every other value show the cross.
            if (myModel.score == 1)
            {
                result.setImageDrawable(checkIcon);
            }
            else
            {
                result.setImageDrawable(clearIcon);
            }

            // Shows the time of day only, on a 24-hour clock; Locale.US keeps the digits ASCII
            // whatever the device locale.
            Format formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
            date.setText(formatter.format(new Date(myModel.date)));
        }

        return convertView;
    }
}
