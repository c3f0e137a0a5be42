// Stand-in for Firebase Analytics: nothing is sent anywhere; logged events are kept in memory,
// where getLoggedEvents reads them. Only the members the app calls, plus that reader.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = new ArrayList<>();

    /** The one instance for the app. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null)
            throw new IllegalArgumentException("FirebaseAnalytics needs a context");
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty())
            throw new IllegalArgumentException("An event needs a name");
        synchronized (events) {
            // The list is never cleared or capped, so it grows with every call for the life of the
            // process.
            events.add(new LoggedEvent(name, params != null ? new Bundle(params) : new Bundle()));
        }
    }

    /** The events logged so far, oldest first. */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
