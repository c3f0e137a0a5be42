/*
 * A submitted query is sent straight to ResourceRepository with no page number, while each text
 * change only resets the PagedResourceLoader with the new text, clearing its pages and totals so
 * its next loadPage sends that text.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.pridevel.pridevel.network.resource.ResourceCallback;
import com.pridevel.pridevel.network.resource.ResourceRepository;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    private ResourceRepository loader;
    private ResourceCallback callback;
    private Boolean isLocal;
    private View view;
    private PagedResourceLoader pager;
    SearchQueryListener(ResourceRepository loader, ResourceCallback callback, Boolean isLocal, View view, PagedResourceLoader pager) {
        this.loader = loader;
        this.callback = callback;
        this.isLocal = isLocal;
        this.view = view;
        this.pager = pager;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loader.loadResourcePage(this.view.getContext(), this.callback, null, this.isLocal, query, view);
        // Both methods return false so SearchView keeps its default handling of the event.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.pager.search(newText);
        return false;
    }
}
