/*
 * Keeps the default SharedPreferences and one Editor in static fields. init must run before
 * clearAll, which does nothing while the editor is null.
 */
package com.cylenex.iptv.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsHelper {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * commit writes synchronously and removes every key in the default preferences file.
     */
    public static void clearAll() {
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void init(Context context) {
        // The prefs are fetched only once, but each init call replaces the editor.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        editor = prefs.edit();
    }
}
