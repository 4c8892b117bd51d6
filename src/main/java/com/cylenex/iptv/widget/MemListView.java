/*
 * ListView that records how far its selected row sat from the top when it loses focus. When it
 * regains focus, it reselects that row at the same offset so the row does not jump.
 */
package com.cylenex.iptv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MemListView extends ListView {
    public MemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int lastTop = 0;

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction,
                                  Rect previouslyFocusedRect) {
        int selectIndex = getSelectedItemPosition();
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        if (hasFocus) {
            //获得焦点时调用
            setSelectionFromTop(selectIndex, lastTop);
        } else {
            //失去焦点时调用
            View v = getChildAt(selectIndex - getFirstVisiblePosition());
            // A null child means the selected row is off screen or none is selected, so the offset
            // falls back to 0.
            if (v == null)
                lastTop = 0;
            else
                lastTop = v.getTop();
        }
    }
}
