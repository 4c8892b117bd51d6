/*
 * Compound widget that shows a ListView beside a custom scroll thumb, both inflated from
 * R.layout.scrollbar into this LinearLayout. Callers select rows with the setDefualtSelect methods
 * and separately report a row position to setPostion. setPostion animates the thumb one row height
 * per row through ScrollView.scrollSmoothly. The remaining setters change the thumb's colour, its
 * bar's background and the bar's width.
 */
package com.cylenex.iptv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cylenex.iptv.R;
import com.cylenex.iptv.helper.DisplayUtils;

public class MBarListView extends LinearLayout {
    private int currentPosition; // 当前listview的第一项是第几项
    private ListView listView; // listview
    private ScrollView scrollView; // scrollerview
    private RelativeLayout container; // 加载自定义listview滚动条布局文件的UI组件
    Context context;
    private int itemHeight; // listview每项的高度
    private int scrollDistance;
    private LinearLayout scrollerBar;

    public MBarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.scrollbar, null);
        scrollView = container.findViewById(R.id.sview);
        scrollerBar = container.findViewById(R.id.bar);
        listView = container.findViewById(R.id.lsview);
        listView.setDivider(null);
        this.addView(container, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after context is stored, because the width setter needs it to convert 10 dp to
        // pixels.
        setScrollerBarWidth(10);
    }

    public ListView getListView() {
        return listView;
    }

    public View getScrollView(){
        return scrollView;
    }

    /*
     * listview有滚动条经常设置默认值，此方法对默认值进行设定
     */
    public void setDefualtSelect(int postion) {
        listView.requestFocusFromTouch();
        listView.setSelection(postion);
    }

    public void setDefualtSelectNotFocus(int postion) {
        listView.setSelection(postion);
    }

    /*
     * 设置滚动条的滚动
     */
    public void setPostion(int position) {
        // currentPosition starts at 0. Example with 40 px rows: moving from 0 to 3 gives a
        // distance of 40*(0-3) = -120, so the thumb's parent scrolls from y 0 to -120. Then moving
        // from 3 to 5 starts at -120 and moves -80, ending at -200. If no row has been laid out
        // yet, itemHeight stays 0 and nothing moves, but currentPosition is still updated.
        if (currentPosition != position) {
            // The row height is the height of the list's first shown row.
            if (listView.getChildCount() > 0)
                itemHeight = listView.getChildAt(0).getHeight();
            scrollDistance = itemHeight * (currentPosition - position);
            scrollView.scrollSmoothly(0, -itemHeight * (currentPosition),
                    0, scrollDistance);
            currentPosition = position;
        }
    }

    /*
     * 设置整个scrollerview的背景颜色
     */
    public void setScrollerBarBackgroundColor(int background) {
        scrollerBar.setBackgroundColor(background);
    }

    /*
     * 所有传入的值为颜色值 设置的Srollerview的颜色
     */
    public void setScrollerBarColor(int color) {
        scrollView.setColor(color);
    }

    /*
     * 设置Srollerview的宽度
     */
    public void setScrollerBarWidth(int width) {
        // Negative widths are ignored; the cast requires the bar to sit in a FrameLayout in the
        // inflated layout.
        if (width >= 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollerBar
                    .getLayoutParams();
            params.width = DisplayUtils.dip2px(context, width);
            scrollerBar.setLayoutParams(params);
        }

    }
}
