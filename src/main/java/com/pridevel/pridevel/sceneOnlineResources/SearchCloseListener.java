/*
 * On close of the search view, asks ResourceRepository for resources with no page and no query, so
 * unfiltered results load again.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.pridevel.pridevel.network.resource.ResourceCallback;
import com.pridevel.pridevel.network.resource.ResourceRepository;

public class SearchCloseListener implements SearchView.OnCloseListener {
    private ResourceRepository loader;
    private ResourceCallback callback;
    private Boolean isLocal;
    private View view;
    SearchCloseListener(ResourceRepository loader, ResourceCallback callback, Boolean isLocal, View view) {
        this.loader = loader;
        this.callback = callback;
        this.isLocal = isLocal;
        this.view = view;
    }

    @Override
    public boolean onClose() {
        loader.loadResourcePage(view.getContext(), this.callback, null, this.isLocal, null, view);
        // Returning false lets SearchView run its default close handling as well.
        return false;
    }
}
