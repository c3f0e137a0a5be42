/*
 * Implemented by objects that RefreshRegistry.notifyListeners asks to refresh.
 */
package com.pridevel.pridevel.core.events;

public interface Refreshable {
    void refresh();
}
