/*
 * Grid layout manager that stops downward focus movement near the end of the list. When the
 * focused item is among the last four positions and the user presses down, focus stays on that
 * item instead of passing to the normal search.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // getPosition gives the adapter position of the focused child. With 20 items the test
        // below holds for positions 16 to 19, so a down press there returns the same view, while
        // position 15 still moves on.
        int index = getPosition(focused);
        int itemCount = getItemCount();
        // Keep focus on the last items instead of moving further down
        if (index > itemCount - 5
                && direction == View.FOCUS_DOWN)
            return focused;
        return super.onInterceptFocusSearch(focused, direction);
    }
}
