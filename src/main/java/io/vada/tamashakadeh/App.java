package io.vada.tamashakadeh;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.vada.hermes.promotion.analytics.AnalyticsInitializer;
import io.vada.hermes.promotion.analytics.AnalyticsTrackers;

import ly.img.android.ImgLySdk;

import net.melsafen.jhub.CharkhoneSdkApp;

/**
 * Application subclass that exposes itself through getInstance and installs an analytics crash
 * reporter at startup.
 */
public class App extends CharkhoneSdkApp {

    public static final String TAG = App.class.getSimpleName();
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns null until this runs, so nothing may call it before application
        // onCreate.
        instance = this;

        ImgLySdk.init(this);

        // Initialize Trackers and the crash reporter (package filter "io.vada.tamashakadeh"): hermes'
        // AnalyticsInitializer does exactly that, once per process, for both the app and hermes.
        AnalyticsInitializer.getInstance(this);


    }

    @Override
    public String[] a() {
        return getResources().getStringArray(R.array.malekPackage);
    }

    public static synchronized App getInstance() {
        return instance;
    }


    /**
     * Returns the {@link com.google.android.gms.analytics.Tracker} for the
     * Application
     */
    public synchronized Tracker getTracker() {
        return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
    }


    /**
     * Tracks a screen view
     *
     * @param screenName
     */
    public void trackScreen(String screenName) {

        Tracker t = getTracker();
        t.setScreenName(screenName);

        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Screen views are pushed out at once. Events sent by trackEvent wait for normal dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * Tracks an event
     *
     * @param category
     * @param action
     * @param label
     */
    public void trackEvent(String category, String action, String label) {

        Tracker t = getTracker();

        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }


}
