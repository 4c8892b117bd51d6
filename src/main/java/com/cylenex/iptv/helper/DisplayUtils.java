package com.cylenex.iptv.helper;

import android.content.Context;

/**
 * Static helpers: a linear search of an int array, and dp to pixel conversion by display density.
 */
public class DisplayUtils {

    /**
     * False for an empty array; a null array throws NullPointerException.
     */
    public static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    // Rounds to the nearest pixel: 10dp at density 1.5 gives 15px.
    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
