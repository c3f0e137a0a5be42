/*
 * Shows the per-question results behind one high score passed in the launching intent. onCreate
 * sets up the toolbar and reads the HighScore extra; onStart then queries QuestionScoreStore for
 * rows linked to that score's id and binds them to a QuestionScoreAdapter, or shows the empty view
 * when none come back. The done button, the toolbar arrow and the back key all end in finish().
 */
package com.pridevel.pridevel.sceneScore.sceneScoreDetail;

import ac.topgrade.android.languages.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database.model.HighScore;
import com.pridevel.pridevel.database.model.QuestionScore;
import com.pridevel.pridevel.database.services.QuestionScoreStore;

import java.util.ArrayList;

public class ScoreDetailActivity extends BaseActivity
{
    //Members
    private ArrayList<QuestionScore> questionScores;
    /**
     * Read from the scoreModel extra in onCreate; loadQuestionScores dereferences it, so the extra
     * must be present before onStart.
     */
    private HighScore scoreModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Initialisation
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar()!=null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Get passed data
        Intent intent = getIntent();
        // HighScoreAdapter puts this extra under the same key when a row's detail button is
        // tapped.
        scoreModel = (HighScore) intent.getSerializableExtra("scoreModel");

        //Setup onclick listeners
        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                close();
            }
        });
    }

    private void close()
    {
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reloads on each start, so the list reflects the store's current rows.
        loadQuestionScores();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        close();
    }

    /**
     * -2 is treated as no stored high score id: no query runs, questionScores keeps its earlier
     * value (null on first load) and the empty view shows. Example: highScoreId 12 queries
     * "question_score_corresponding_highscore = 12".
     */
    private void loadQuestionScores()
    {
        //Load Local Scores if needbe
        if (scoreModel.highScoreId != -2)
        {
            //Fetch scores
            questionScores = QuestionScoreStore.getQuestionScores("question_score_corresponding_highscore = " + scoreModel.highScoreId, null, null);
        }

        ListView listView = (ListView) findViewById(R.id.lvItems);
        TextView empty = (TextView) findViewById(R.id.empty);

        //Show local scores if needbe
        if (questionScores!=null && questionScores.size()>0)
        {
            //Set dataSource
            QuestionScoreAdapter questionScoreAdapter = new QuestionScoreAdapter(getBaseContext(), questionScores);
            // A new adapter is built on each load rather than reusing the previous one.
            listView.setAdapter(questionScoreAdapter);
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // Routes the toolbar arrow through onBackPressed so it ends in the same close() path
            // as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
