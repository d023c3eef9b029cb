// Stand-in for Google Analytics: one instance per process that makes trackers and keeps the
// dispatch period; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private int dispatchPeriodSeconds;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Dispatch period in seconds. */
    public void a(int seconds) {
        dispatchPeriodSeconds = seconds;
    }
}
