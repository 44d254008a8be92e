/*
 * Process-wide registry that lazily creates and caches one Google Analytics Tracker per Target.
 * initialize must be called exactly once, before getInstance, which otherwise throws. Both of
 * these are synchronized on the class, and getTracker is synchronized on the instance.
 */
package io.vada.hermes.promotion.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.vada.hermes.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {
    public enum Target {
        APP
    }

    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    private static AnalyticsTrackers instance;

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private AnalyticsTrackers(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity passed
        // in by the caller.
        this.context = context.getApplicationContext();
    }

    public synchronized Tracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    // Built from the tracker XML resource on the first request only; later calls
                    // return the cached tracker, with advertising-ID collection already on.
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    tracker.enableAdvertisingIdCollection(true);
                    trackers.put(target, tracker);
                    break;
                // Reached only if a Target is added without a matching case.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return trackers.get(target);
    }
}
