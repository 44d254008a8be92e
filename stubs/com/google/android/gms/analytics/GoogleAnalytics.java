// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics 8.4.0 cannot run with the
// play-services-basement 17 that firebase needs): trackers keep their hits in memory, nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    final List<Map<String, String>> pendingHits = new ArrayList<>();
    final List<Map<String, String>> dispatchedHits = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId: the tracker's xml resource (tracking id etc.); the stand-in does not read it. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public synchronized void dispatchLocalHits() {
        dispatchedHits.addAll(pendingHits);
        pendingHits.clear();
    }

    /** Every hit sent so far, dispatched or not (for tests). */
    public synchronized List<Map<String, String>> getHits() {
        List<Map<String, String>> all = new ArrayList<>(dispatchedHits);
        all.addAll(pendingHits);
        return all;
    }
}
