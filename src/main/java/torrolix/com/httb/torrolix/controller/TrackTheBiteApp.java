/*
 * Application class that installs multidex support at startup and builds one Google Analytics
 * tracker per process in onCreate. The tracker is kept in static fields.
 */
package torrolix.com.httb.torrolix.controller;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class TrackTheBiteApp extends MultiDexApplication {

    public static Boolean enabled = false;

    public static int logLevel = 2;
    /**
     * These are static, so the analytics instance and tracker outlive any single activity. They
     * are set once in onCreate, before other components normally run.
     */
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");

        analytics.a(1800);
        tracker.a(true);
        tracker.c(true);
        tracker.b(true);
    }

}
