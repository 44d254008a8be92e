// Stand-in for Google Analytics' ExceptionReporter: sends an exception hit, then hands the crash on.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.original = originalHandler;
        this.parser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Keys the hit as type, description and fatal, unlike Google Analytics, whose exception
        // hits use &t, &exd and &exf.
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "exception");
        hit.put("description", parser.getDescription(thread == null ? null : thread.getName(), throwable));
        hit.put("fatal", "true");
        tracker.send(hit);
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
