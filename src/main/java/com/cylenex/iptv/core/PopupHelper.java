/*
 * Builds a styled GridView and an empty PopupWindow against the Context the helper was last
 * fetched with. Neither method sets content or shows anything, so callers fill the grid, attach it
 * to the popup and display it themselves.
 */
package com.cylenex.iptv.core;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;

public class PopupHelper {
	private static volatile PopupHelper instance;
	private Context context;
	private static Object lock = new Object();

	public PopupHelper(Context context) {
		this.context = context;
	}

	/**
	 * A call with another context replaces the kept instance with one made with it, so a recreated
	 * activity gets its own. createPopupWindow casts it to BaseActivity, so any other context type
	 * throws ClassCastException there.
	 */
	public static PopupHelper getInstance(Context context){
		PopupHelper result = instance;
		if(result == null || result.context != context){
			synchronized (lock){
				result = instance;
				if(result == null || result.context != context){
					instance = result = new PopupHelper(context);
				}
			}
		}
		return result;
	}

	/**
	 * getDimension returns pixels as a float, so each cast truncates. For example, 20dp of padding
	 * is 30 pixels at density 1.5, while at density 1.33 it is 26.6, cut to 26. The same applies
	 * to the 10dp spacing.
	 */
	public GridView createGridView(int numColumns){
		GridView gridView = new GridView(this.context);
		gridView.setNumColumns(numColumns);
		gridView.setPadding(	(int)this.context.getResources().getDimension(R.dimen.dimen_20dp),
				(int)this.context.getResources().getDimension(R.dimen.dimen_20dp),
				(int)this.context.getResources().getDimension(R.dimen.dimen_20dp),
				(int)this.context.getResources().getDimension(R.dimen.dimen_20dp));
		gridView.setHorizontalSpacing((int)this.context.getResources().getDimension(R.dimen.dimen_10dp));
		gridView.setVerticalSpacing((int)this.context.getResources().getDimension(R.dimen.dimen_10dp));
		gridView.setSelector(this.context.getResources().getDrawable(R.drawable.selector_grid_item_focused));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setBackground(this.context.getResources().getDrawable(R.color.color_80_000000));
		return gridView;
	}

	/**
	 * Dismisses whatever popup the activity's appState holds before building the new one, so the
	 * old one does not stay on screen. This method does not store the new window back in appState.
	 * The window is focusable and wraps its content, and the caller must set its content view and
	 * show it.
	 */
	public PopupWindow createPopupWindow(){
		final PopupWindow sidebarPopup = ((BaseActivity)context).appState.getPopup();
		if (sidebarPopup != null) {
			sidebarPopup.dismiss();
		}
		PopupWindow popupWindow = new PopupWindow();
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(this.context.getResources()));
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		return popupWindow;
	}
}
