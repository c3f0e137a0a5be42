/*
 * Wires one ResourceRepository into each part of the screen: the first-page request, the
 * PagedResourceLoader attached as scroll listener, the search listeners and the upload listener.
 * The activity acts as ResourceCallback only for first pages. onResourcesFetched swaps the
 * adapter's items and resets the pager, so scrolling continues from page 2. The lower list is a
 * cursor adapter over QuizQueries.getQuizzes(), released in onDestroy.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.languages.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.data.queries.QuizQueries;
import com.pridevel.pridevel.database.models.DownloadedResource;
import com.pridevel.pridevel.database.models.Quiz;
import com.pridevel.pridevel.network.resource.ResourceCallback;
import com.pridevel.pridevel.network.resource.ResourceRepository;
import com.pridevel.pridevel.sceneOnlineResources.link.ShareableLinkDialog;

/**
 * The online resources (searchable, paged as they are scrolled, a tap downloads) above the
 * device's quizzes (a tap uploads). The menu also downloads by a shareable link. First pages
 * (on opening, on a search and when the search closes) come back here and replace the list.
 */
public class OnlineResourcesActivity extends BaseActivity implements ResourceCallback {
    /**
     * One instance serves the first-page load, the pager, the search listeners and the upload
     * listener.
     */
    private ResourceRepository repository;
    private ListView onlineList;
    private ResourceListAdapter resourceAdapter;
    /**
     * Reset by onResourcesFetched whenever a first page replaces the list.
     */
    private PagedResourceLoader pager;
    private OnlineQuizCursorAdapter quizAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_resources);

        setUpToolbar();
        setTitle(R.string.online_resources_title);

        // Built once per activity instance from this Context.
        repository = new ResourceRepository(this);

        onlineList = (ListView) findViewById(R.id.onlineList);
        resourceAdapter = new ResourceListAdapter(this);
        onlineList.setAdapter(resourceAdapter);
        // isLocal true lists the public catalogue; false would list only the signed-in user's own.
        pager = new PagedResourceLoader(repository, true, onlineList, resourceAdapter, onlineList);
        // The pager is the list's scroll listener and asks for further pages from there.
        onlineList.setOnScrollListener(pager);
        onlineList.setOnItemClickListener(new QuizDownloadListener(this));
        // A null page and query are left out of the request. isLocal true matches the pager and
        // both search listeners.
        repository.loadResourcePage(this, this, null, true, null, onlineList);

        ListView quizList = (ListView) findViewById(R.id.localList);
        // The adapter holds this cursor until onDestroy releases and closes it.
        quizAdapter = new OnlineQuizCursorAdapter(this, QuizQueries.getQuizzes(), 0, quizList);
        quizList.setAdapter(quizAdapter);
        // Taps on local quizzes upload through the same repository.
        quizList.setOnItemClickListener(new QuizUploadListener(this, repository));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pager.close();
        // Released before changeCursor(null) closes the cursor.
        quizAdapter.releaseCursor();
        // Closes the adapter's cursor.
        quizAdapter.changeCursor(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.online_resources_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Searches use the same flag, list and pager as the first load, and their first pages come
        // back to onResourcesFetched.
        searchView.setOnQueryTextListener(new SearchQueryListener(repository, this, true, onlineList, pager));
        searchView.setOnCloseListener(new SearchCloseListener(repository, this, true, onlineList));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_download_by_link) {
            // Shown in the platform fragment manager under the tag "link".
            ShareableLinkDialog.newInstance().show(getFragmentManager(), "link");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResourcesFetched(Context context, int code, DownloadedResource resource, Boolean isLocal, View anchorView) {
        // Only a 2xx reply with a body replaces the list; anything else keeps the current items.
        if (code >= 200 && code < 300 && resource != null) {
            resourceAdapter.items.clear();
            if (resource.items != null) {
                // A null item list still clears the list and leaves it empty.
                resourceAdapter.items.addAll(resource.items);
            }
            resourceAdapter.notifyDataSetChanged();
            // Later pages follow this first one.
            pager.clearPages();
        } else if (!isFinishing()) {
            // No toast once the activity is finishing, because a reply can arrive after the user
            // leaves. Example: code -1 shows the offline message, and code 500 shows the
            // load-failed one.
            Toast.makeText(this, code == -1 ? R.string.online_resources_offline : R.string.online_resources_load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First pages need no footer: the list is replaced when they arrive.
     */
    @Override
    public void onPageLoadStarted(Boolean isLocal, View anchorView) {}

    /**
     * Downloads and uploads report to QuizDownloadListener and QuizUploadListener.
     */
    @Override
    public void onResourceLoaded(Context context, int statusCode, Quiz quiz) {}

    @Override
    public void onResourceUploaded(Context context, int statusCode, Quiz quiz, String onlineResourceAddedLocation) {}
}
