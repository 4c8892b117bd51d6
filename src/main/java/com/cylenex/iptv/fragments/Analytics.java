/*
 * Writes one info log line per click, with the view's id and the screen name as given.
 */
package com.cylenex.iptv.fragments;

import android.util.Log;
import android.view.View;

/**
 * Records clicks in the log.
 */
public class Analytics {

    public static void trackClick(View view, String screen) {
        Log.i("Analytics", "click on view " + view.getId() + " in " + screen);
    }
}
