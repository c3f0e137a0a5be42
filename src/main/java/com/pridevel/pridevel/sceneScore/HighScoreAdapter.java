/*
 * Array adapter that renders HighScore rows for the high score list and opens ScoreDetailActivity
 * when a row's detail button is tapped. It keeps two references: scores, the list currently shown,
 * and unfilteredScores, the full list given to the constructor. ScoreFilter matches against
 * unfilteredScores and swaps scores on publish, and getCount, getItem, getItemId and getView all
 * read scores, so they track the latest filter result.
 */
package com.pridevel.pridevel.sceneScore;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pridevel.pridevel.database.model.HighScore;
import com.pridevel.pridevel.sceneScore.sceneScoreDetail.ScoreDetailActivity;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class HighScoreAdapter extends ArrayAdapter implements Filterable
{
    //Member fields
    private Activity activity;
    /**
     * Starts as the same list instance as unfilteredScores and is replaced only by
     * ScoreFilter.publishResults.
     */
    private List<HighScore> scores;
    private List<HighScore> unfilteredScores;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private HighScoreAdapter.ScoreFilter filter;

    /**
     * Overrides ArrayAdapter's lookup so the item comes from scores, the filtered list, not from
     * the list handed to super.
     */
    @Override
    public Object getItem(int position) { return getScore(position); }

    @NonNull
    @Override
    public Filter getFilter()
    {
        if (filter == null)
            filter = new HighScoreAdapter.ScoreFilter();

        return filter;
    }

    /**
     * Contains singular filtering mechanism
     */
    private class ScoreFilter extends Filter
    {
        /**
         * Case-insensitive substring match on the quiz name, so "fr" matches "French". Matching
         * walks unfilteredScores, the full list, so a broader query brings rows back. A null or
         * empty constraint restores unfilteredScores.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0)
            {
                //Instanciate temporary container
                List<HighScore> tempContainer = new ArrayList<>();

                //Iterate through all scores and add matching ones to temp container
                for (HighScore score : unfilteredScores)
                {
                    //If quiz name contains string
                    if (score.quiz.name.toUpperCase().contains(constraint.toString().toUpperCase()))
                        tempContainer.add(score); //Add to temporary container
                }

                //Push results to output
                filterResults.values = tempContainer;
                // publishResults branches on count alone, so count must equal the size of values.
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
            // A zero count invalidates the view but leaves scores at its previous contents; only a
            // non-zero result replaces scores.
            if (filterResults.count == 0)
                notifyDataSetInvalidated();
            else
            {
                // Filter calls publishResults on the UI thread, so this swap happens in order with
                // the list's reads of the adapter.
                HighScoreAdapter.this.scores = (List<HighScore>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The list goes to super, but the overridden getCount and getItem read this.scores instead;
     * getView inflates item_high_score_row itself rather than using the resource id given to
     * super.
     */
    HighScoreAdapter(Context context, ArrayList<HighScore> scores, Activity activity)
    {
        super(context, 0, scores);
        this.activity = activity;
        this.scores = scores;
        this.unfilteredScores = scores;
    }

    @Override
    public int getCount()
    {
        return scores.size();
    }

    public HighScore getScore(int position) {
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
        final HighScore myModel = getScore(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (myModel != null)
        {
            // Inflates only when no recycled row is given; a recycled row is reused and every
            // field below is overwritten, including the click listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_high_score_row, parent, false);
            }

            //Instantiate UI elements
            TextView name = (TextView) convertView.findViewById(R.id.high_score_name);
            TextView correct = (TextView) convertView.findViewById(R.id.high_score_correct);
            TextView incorrect = (TextView) convertView.findViewById(R.id.high_score_incorrect);
            // The rank shown next is the position in the current, possibly filtered, list plus
            // one, so position 0 reads "1. " followed by the quiz name.
            TextView date = (TextView) convertView.findViewById(R.id.high_score_date);

            //Set view data
            name.setText(Integer.toString(position+1) + ". " + myModel.quiz.name);
            correct.setText(Integer.toString(myModel.correct));
            incorrect.setText(Integer.toString(myModel.incorrect));

            // Formats day/month/two-digit year in the default locale; new Date(long) treats
            // myModel.date as epoch milliseconds.
            Format formatter = new SimpleDateFormat("dd/MM/yy");
            date.setText(formatter.format(new Date(myModel.date)));

            //Detail Button
            convertView.findViewById(R.id.detailButton).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getContext(), ScoreDetailActivity.class);
                    // The whole HighScore travels as an extra, which ScoreDetailActivity reads
                    // back with getSerializableExtra under the same key.
                    intent.putExtra("scoreModel", myModel);
                    activity.startActivity(intent);
                }
            });
        }

        // When the model is null, the convertView passed in comes back unchanged.
        return convertView;
    }
}
