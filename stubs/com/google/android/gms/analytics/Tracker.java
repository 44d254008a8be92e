// Stand-in for Google Analytics' Tracker: no analytics service runs here, so hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    /**
     * Ignored here; in Google Analytics the name is kept and sent with the hits that follow.
     */
    public void setScreenName(String screenName) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
    }
}
