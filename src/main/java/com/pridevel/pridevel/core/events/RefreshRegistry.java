/*
 * Holds one app-wide, static list of Refreshable objects, each kept at most once by equals, and
 * calls refresh on them in registration order on whichever thread calls notifyListeners.
 */
package com.pridevel.pridevel.core.events;

import java.util.ArrayList;

public class RefreshRegistry {
    private static ArrayList<Refreshable> listeners = new ArrayList<>();

    public static void register( Refreshable listener )
    {
        if( !RefreshRegistry.listeners.contains( listener ) )
            RefreshRegistry.listeners.add( listener );
    }

    public static void unregister( Refreshable listener )
    {
        if( RefreshRegistry.listeners.contains( listener ) )
            RefreshRegistry.listeners.remove( listener );
    }

    public static void notifyListeners()
    {
        for( Refreshable listener : RefreshRegistry.listeners )
            listener.refresh();
    }
}
