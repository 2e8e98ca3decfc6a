package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics' FirebaseAnalytics. Nothing is uploaded: logged events are kept
 * in order in memory for tests to read with getLoggedEvents(), and the user id with getUserId().
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final List<Event> mEvents = new ArrayList<>();
    private String mUserId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        mEvents.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setUserId(String userId) {
        mUserId = userId;
    }

    public synchronized List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(mEvents));
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
