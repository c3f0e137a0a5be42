package com.pridevel.pridevel.application;

import ac.topgrade.android.languages.R;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Activities extending this get slide animations on every startActivity and finish.
 */
public abstract class BaseActivity extends AppCompatActivity
{
    @Override
    public void finish()
    {
        // overridePendingTransition only takes effect right after finish or startActivity, so it
        // must follow the super call.
        super.finish();
        this.animateBackTransition();
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        this.animateForwardTransition();
    }

    /**
     * Makes the layout's toolbar the action bar, with the up arrow shown.
     */
    protected void setUpToolbar()
    {
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The up arrow goes back. Screens with other items, or another use for the arrow, handle them
     * first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void animateForwardTransition()
    {
        this.overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
    }

    protected void animateBackTransition()
    {
        this.overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
    }
}
