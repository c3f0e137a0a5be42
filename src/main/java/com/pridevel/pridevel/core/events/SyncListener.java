/*
 * Implemented by objects that SyncRegistry notifies on the main thread.
 */
package com.pridevel.pridevel.core.events;

public interface SyncListener {
    void sync();
}
