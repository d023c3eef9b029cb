// Stand-in for Google Analytics' Tracker: keeps its tracking id and the three switches the app
// sets; nothing is sent.
package com.google.android.gms.analytics;

public final class Tracker {
    private final String trackingId;
    private boolean a, b, c;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }
}
