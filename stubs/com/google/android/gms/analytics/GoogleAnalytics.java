// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics 8.4.0 cannot run with the
// play-services-basement 17 that firebase needs): its trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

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
        return new Tracker();
    }

    /**
     * Empty here, unlike Google Analytics, which sends queued hits at once.
     */
    public void dispatchLocalHits() {
    }
}
