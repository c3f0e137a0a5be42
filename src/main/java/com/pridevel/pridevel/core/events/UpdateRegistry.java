/*
 * Keeps an app-wide static list of UpdateListener objects, each added once, and calls update on
 * each from the main thread, whatever thread requests it.
 */
package com.pridevel.pridevel.core.events;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class UpdateRegistry {
    private static ArrayList<UpdateListener> listeners = new ArrayList<UpdateListener>();

    public static void register(UpdateListener listener) {
        if (!UpdateRegistry.listeners.contains(listener))
        {
            UpdateRegistry.listeners.add(listener);
        }
    }

    public static void unregister(UpdateListener listener) {
        if (UpdateRegistry.listeners.contains(listener))
        {
            UpdateRegistry.listeners.remove(listener);
        }
    }

    public static void notifyListenersOnMainThread(Context context) {
        // Posting means this call returns at once; the list is read only when the main looper runs
        // the task.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UpdateListener listener : listeners) {
                    listener.update();
                }
            }
        });
    }
}
