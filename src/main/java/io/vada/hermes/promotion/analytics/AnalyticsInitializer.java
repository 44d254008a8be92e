/*
 * Sets up Google Analytics for the app and sends screen views and events through the shared APP
 * tracker. Construction initializes AnalyticsTrackers and installs an ExceptionReporter as the
 * default uncaught-exception handler, chained to the previous handler. getInstance keeps a single
 * instance, so this setup runs once.
 */
package io.vada.hermes.promotion.analytics;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AnalyticsInitializer {
    private Context context;
    private static AnalyticsInitializer instance;

    /**
     * Must run at most once per process, because AnalyticsTrackers.initialize throws
     * IllegalStateException on a second call; get the object through getInstance.
     */
    public AnalyticsInitializer(Context context) {
        this.context = context;

        AnalyticsTrackers.initialize(context);
        Tracker defaultTracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
        ExceptionReporter exceptionReporter = new ExceptionReporter(defaultTracker,
                Thread.getDefaultUncaughtExceptionHandler(),
                context);
        ArrayList<String> packages = new ArrayList<>();
        packages.add("io.vada.tamashakadeh");
        exceptionReporter.setExceptionParser(new AnalyticsExceptionParser(context, packages));
        // Installed last, after the reporter has captured the old handler that it forwards crashes
        // to.
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);

    }

    public synchronized Tracker getTracker() {
        return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
    }

    public static AnalyticsInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsInitializer(context);
        }
        return instance;
    }

    public void sendScreenView(String screenName) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Pushes queued hits out right away instead of waiting for the next scheduled dispatch;
        // sendEvent leaves its hits queued.
        GoogleAnalytics.getInstance(context).dispatchLocalHits();
    }

    public void sendEvent(String category, String action, String label) {
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
