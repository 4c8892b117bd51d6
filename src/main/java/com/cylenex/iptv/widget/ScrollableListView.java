/*
 * ListView whose finger-drag scrolling can be switched off with setIsScrollable while taps still
 * reach it.
 */
package com.cylenex.iptv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollableListView extends ListView {

    private boolean scrollable=true;

    public ScrollableListView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    /*
     * 不可滚动时直接消耗移动事件，不交给listview处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only MOVE is swallowed; DOWN and UP still pass to the list, so rows stay
                // clickable while dragging cannot scroll it.
                if (!scrollable) {
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }
    public void setIsScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
