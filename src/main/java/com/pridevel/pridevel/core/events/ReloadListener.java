/*
 * Implemented by objects that ReloadRegistry.notifyListeners asks to reload.
 */
package com.pridevel.pridevel.core.events;

public interface ReloadListener {
    void reload();
}
