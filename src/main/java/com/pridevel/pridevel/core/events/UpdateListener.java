/*
 * Implemented by objects that UpdateRegistry notifies on the main thread.
 */
package com.pridevel.pridevel.core.events;

public interface UpdateListener {
    void update();
}
