/*
 * Subclass of the Google Analytics StandardExceptionParser that passes the context and package
 * list straight to its constructor, adding no behaviour.
 */
package io.vada.hermes.promotion.analytics;

import android.content.Context;

import com.google.android.gms.analytics.StandardExceptionParser;

import java.util.ArrayList;

/**
 * Crash descriptions limited to the given packages.
 */
public class AnalyticsExceptionParser extends StandardExceptionParser {

    public AnalyticsExceptionParser(Context context, ArrayList<String> packages) {
        super(context, packages);
    }
}
