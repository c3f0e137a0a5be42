/*
 * Subclasses supply loadPage, and onScroll decides when to call it by comparing the item count
 * with the count at the last request. The owner calls clearPages whenever a fresh first page
 * replaces the list. The next end-of-list scroll then asks for page 2 again.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks for the next page when a list is scrolled to its last row. The first page comes with the
 * list itself (the screen loads it, again after a search), so paging starts at page 2.
 */
public abstract class PagedLoader implements AbsListView.OnScrollListener {
    /**
     * Passed unchanged to every loadPage call.
     */
    private final int itemLimit;
    /**
     * Incremented after each request, so pages are asked for in order 2, 3, 4 and on.
     */
    private int nextPage = 2;
    /**
     * The item count when the last page was asked for; -1 when none has been since clearPages.
     */
    private int itemsAtLastRequest = -1;

    public PagedLoader(int itemLimit) {
        this.itemLimit = itemLimit;
    }

    /**
     * Starts paging over, for a list whose first page has been replaced.
     */
    public void clearPages() {
        this.nextPage = 2;
        this.itemsAtLastRequest = -1;
    }

    /**
     * Loads page number page (1-based) of at most itemLimit items.
     */
    public abstract void loadPage(int page, int itemLimit);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the visible positions matter, see onScroll.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Footer rows (the loading bar) are not items.
        int items = totalItemCount;
        if (view instanceof ListView) {
            // Example: 20 items plus a loading footer give a totalItemCount of 21. Subtracting the
            // footer leaves 20, so showing row 20 triggers one request.
            items -= ((ListView) view).getFooterViewsCount();
        }

        // One request per item count, so a page that brings nothing is not asked for again.
        if (items > 0 && items != itemsAtLastRequest && firstVisibleItem + visibleItemCount >= items) {
            // An empty list never triggers a request, because items must be above 0.
            itemsAtLastRequest = items;
            // Example: after clearPages with 20 items shown, reaching the end calls loadPage(2,
            // itemLimit). Once page 2 adds 20 rows, reaching row 40 calls loadPage(3, itemLimit).
            loadPage(nextPage++, itemLimit);
        }
    }
}
