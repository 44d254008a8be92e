/*
 * isInRange parses both bounds on each call with an English-locale format and compares them with
 * the current time.
 */
package io.vada.tamashakadeh.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tells whether now lies between two dates written as "dd MMM yyyy HH:mm" (e.g. "18 Dec 2016 08:00").
 * A date that fails to parse makes the range empty.
 */
public class DateRangeCheckerUtil {
    private final String from;
    private final String to;

    public DateRangeCheckerUtil(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public boolean isInRange() {
        // Locale.ENGLISH lets English month abbreviations parse whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        try {
            Date now = new Date();
            // Both ends are inclusive; a from later than to gives false.
            return !now.before(format.parse(from)) && !now.after(format.parse(to));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
