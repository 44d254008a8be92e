// Stand-in for Google Analytics' StandardExceptionParser: names the exception and the first stack
// frame inside the given packages (or the first frame when none is).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class StandardExceptionParser implements ExceptionParser {
    private final Collection<String> packages;

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        // Ignores the context, unlike Google Analytics, which also searches the app's own package
        // names.
        packages = additionalPackages == null ? new ArrayList<String>() : new ArrayList<>(additionalPackages);
    }

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] trace = cause.getStackTrace();
        StackTraceElement frame = trace.length > 0 ? trace[0] : null;
        search:
        for (StackTraceElement element : trace) {
            for (String p : packages) {
                if (element.getClassName().startsWith(p)) {
                    frame = element;
                    break search;
                }
            }
        }
        return cause.getClass().getSimpleName() + (frame == null ? "" : " (@" + frame.getClassName() + ":"
                + frame.getMethodName() + ":" + frame.getLineNumber() + ")") + " {" + threadName + "}";
    }
}
