/*
 * Static helpers that read a drawable from a theme attribute and format a millisecond duration as
 * mm:ss or hh:mm:ss.
 */
package com.halilibo.bettervideoplayer.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class b_2 {
    public static Drawable a(Context context, int attr) {
        return a(context, attr, null);
    }

    /**
     * recycle in finally releases the TypedArray even if getDrawable throws. defaultDrawable
     * replaces only a null result.
     */
    private static Drawable a(Context context, int attr, Drawable defaultDrawable) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
        try {
            Drawable d = a.getDrawable(0);
            if (d == null && defaultDrawable != null) return defaultDrawable;
            return d;
        } finally {
            a.recycle();
        }
    }

    /**
     * Each unit is computed from the whole duration, then the larger units are subtracted. For
     * example, 3,725,000 ms gives 1 h, 62 min and 3725 s, printed as 01:02:05, and 125,000 ms
     * prints as 02:05. negation only adds a leading minus sign.
     */
    public static String a(long milliseconds, boolean negation) {
        long sec = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        long min = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long hrs = TimeUnit.MILLISECONDS.toHours(milliseconds);
        if (hrs > 0)
            return String.format(Locale.getDefault(), "%s%02d:%02d:%02d", negation ? "-" : "", hrs, min - TimeUnit.HOURS.toMinutes(hrs), sec - TimeUnit.MINUTES.toSeconds(min));
        else
            return String.format(Locale.getDefault(), "%s%02d:%02d", negation ? "-" : "", min, sec - TimeUnit.MINUTES.toSeconds(min));
    }

}
