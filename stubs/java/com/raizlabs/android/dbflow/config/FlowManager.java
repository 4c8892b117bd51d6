/* Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow.config), which no registry serves: the app starts
   DBFlow but declares and uses none of its tables, so init has nothing to set up. */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public class FlowManager {
    /**
     * The body is empty; DBFlow's init sets up databases.
     */
    public static void init(Context context) {
    }
}
