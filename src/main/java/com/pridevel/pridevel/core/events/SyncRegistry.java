/*
 * Keeps an app-wide static list of SyncListener objects, each added once, and calls sync on each
 * from the main thread, whatever thread asks.
 */
package com.pridevel.pridevel.core.events;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class SyncRegistry {

    private static ArrayList<SyncListener> listeners = new ArrayList<SyncListener>();

    public static void register( SyncListener listener )
    {
        if( !SyncRegistry.listeners.contains( listener ) )
        {
            SyncRegistry.listeners.add( listener );
        }
    }

    public static void unregister( SyncListener listener )
    {
        if( SyncRegistry.listeners.contains( listener ) )
        {
            SyncRegistry.listeners.remove(listener);
        }
    }

    public static void notifyListenersOnMainThread(Context context)
    {
        // The list is read when the posted task runs, not when it is posted, so listeners
        // registered or removed in between are counted as they then stand.
        new Handler( context.getMainLooper()).post( new Runnable()
        {
            @Override
            public void run()
            {
                for( SyncListener listener : listeners )
                {
                    listener.sync();
                }
            }
        });
    }
}
