/*
 * Image view painted as a solid colour, green by default, that serves as a scroll thumb.
 * scrollSmoothly starts a Scroller, and each computeScroll during drawing moves this view's parent
 * to the Scroller's current offset. Redrawing continues until the 150 ms animation ends.
 */
package com.cylenex.iptv.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class ScrollView extends AppCompatImageView {
    private Scroller scroller;
    private static int scrollDuration = 150;

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    // 初始化滚动器和默认颜色
    private void initScroller(Context context) {
        // A factor of 2 makes the deceleration steeper than the default, so most of the travel
        // happens early.
        scroller = new Scroller(context, new DecelerateInterpolator(2));
        setImageDrawable(new ColorDrawable(Color.GREEN));
    }

    /**
     * 开始滚动父控件；
     *
     * @param starX
     *            起始x位置
     * @param starY
     *            起始y位置
     * @param dx
     *            x方向滚动距离
     * @param dy
     *            y方向滚动距离
     */
    public void scrollSmoothly(int starX, int starY, int dx, int dy) {
        scroller.startScroll(starX, starY, dx, dy, scrollDuration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // It scrolls the parent, not itself, so the parent's content, including this view, shifts;
        // a negative y moves it down.
        if (scroller.computeScrollOffset()) {
            ((View) getParent()).scrollTo(scroller.getCurrX(),
                    scroller.getCurrY());

            postInvalidate();
        }
        super.computeScroll();

    }

    public void setColor(int color) {
        setImageDrawable(new ColorDrawable(color));
    }
}
