/*
 * Loads pages of local or online resources into a ResourceListAdapter through ResourceRepository,
 * with loadPage overriding PagedLoader (built with 10). Requests report back through the
 * ResourceCallback methods: onPageLoadStarted adds a progress footer, and onResourcesFetched
 * removes it, records totalCount and perPage, and appends the items. Those totals are -1 until the
 * first successful reply, and once known they stop requests past the last page; search and reset
 * set them back to -1 and clear the pages. Remote loads need the held user cursor, which sync
 * replaces through SyncRegistry and close drops.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.languages.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.database.models.DownloadedResource;
import com.pridevel.pridevel.database.models.Quiz;
import com.pridevel.pridevel.core.events.SyncListener;
import com.pridevel.pridevel.core.events.SyncRegistry;
import com.pridevel.pridevel.network.resource.ResourceCallback;
import com.pridevel.pridevel.network.resource.ResourceRepository;

public class PagedResourceLoader extends PagedLoader implements SyncListener, ResourceCallback {
    private ResourceRepository loader;
    private Boolean isLocal;
    private View anchorView;
    private ResourceListAdapter adapter;
    private Cursor userCursor;
    /**
     * -1 means unknown; it is set only by a successful reply and restored by reset.
     */
    private int perPage = -1;
    private int totalCount = -1;
    private String searchQuery;
    private ListView listView;
    private View footerView;

    PagedResourceLoader(ResourceRepository loader, Boolean isLocal, View anchorView, ResourceListAdapter adapter, ListView listView) {
        super(10);
        SyncRegistry.register(this);
        this.userCursor = ConnectivityUtils.getUserCursor();
        this.loader = loader;
        this.isLocal = isLocal;
        this.anchorView = anchorView;
        this.adapter = adapter;
        this.listView = listView;
        // The footer is inflated once with no parent; if the inflater service is null the footer
        // stays null and both footer callbacks skip it.
        final LayoutInflater inflater = (LayoutInflater) this.anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            footerView = inflater.inflate(R.layout.loading_progress_bar, null);
        }
    }

    /**
     * After close the cursor is null, so remote loadPage returns early.
     */
    void close() {
        SyncRegistry.unregister(this);
        this.userCursor.close();
        this.userCursor = null;
    }

    /**
     * Does not load by itself: it clears pages and totals, and the next loadPage sends the stored
     * query. SearchQueryListener calls it on every text change.
     */
    void search(String query) {
        reset();
        this.searchQuery = query;
    }

    /**
     * Setting the totals back to -1 makes the next loadPage request again, whatever the old
     * results held.
     */
    private void reset() {
        clearPages();
        this.perPage = -1;
        this.totalCount = -1;
    }

    /**
     * With totalCount 25 and perPage 10, pages 2 and 3 load (25 > 10, 25 > 20) and page 4 does not
     * (25 > 30 is false).
     */
    @Override
    public void loadPage(int page, int itemLimit) {
        // load while the totals are unknown or more results remain
        if ((perPage == -1 || totalCount == -1) ||
                totalCount > (perPage * (page - 1))) {
            // Remote pages need a user row; a null cursor, or an empty one where moveToFirst is
            // false, ends the load with no request. Local loads skip this check.
            if (!isLocal) {
                if (userCursor == null || !userCursor.moveToFirst()) {
                    return;
                }
            }

            // The page number is sent as a string, together with the current search query, which
            // may be null.
            loader.loadResourcePage(anchorView.getContext(), this, String.valueOf(page), isLocal, searchQuery, this.anchorView);
        }
    }

    @Override
    public void onPageLoadStarted(Boolean isLocal, View anchorView) {
        // Footer changes are skipped on API 18 and below, both here and in onResourcesFetched, so
        // adding and removing stay paired.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (footerView != null) {
                listView.addFooterView(footerView);
            }
        }
    }

    @Override
    public void onResourcesFetched(Context context, int code, DownloadedResource resource, Boolean isLocal, View anchorView) {
        // Every reply removes the footer. Only a 2xx reply with a body stores the totals and
        // appends the items; any other reply leaves both unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
        }
        if (code >= 200 && code < 300) {
            if (resource != null) {
                this.totalCount = resource.totalCount;
                this.perPage = resource.perPage;
                // Items are appended, not replaced, so pages add up until reset clears them.
                adapter.items.addAll(resource.items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Paging uses only the page callbacks; these two are left empty.
     */
    @Override
    public void onResourceLoaded(final Context context, int statusCode, Quiz quiz) {

    }

    @Override
    public void onResourceUploaded(Context context, int statusCode, Quiz quiz, String onlineResourceAddedLocation) {

    }

    /**
     * Called through SyncRegistry.
     */
    @Override
    public void sync() {
        // Replaces the user cursor, closing the one it held.
        if (this.userCursor != null) {
            this.userCursor.close();
        }
        this.userCursor = ConnectivityUtils.getUserCursor();
    }
}
