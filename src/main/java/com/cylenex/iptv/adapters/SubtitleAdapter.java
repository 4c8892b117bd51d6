/*
 * Lists subtitle tracks for a popup, showing each Subtitle's language in a popup_lang_list_item
 * row. Rows are reused when the list passes a convertView, and getItemId uses the position as the
 * id. The Context passed in must be a BaseActivity, because getView casts it to reach the app
 * state.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.models.subtitle.Subtitle;

import java.util.List;

public class SubtitleAdapter extends BaseAdapter {

	private List<Subtitle> subtitles;
	private Context context;
	private LayoutInflater inflater = null;
	private AbsListView listView = null;
	private int selectedPosition = -1;

	public SubtitleAdapter( Context context, List<Subtitle> subtitles) {
		this.subtitles = subtitles;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Subtitle getSubtitle(int position) {
		return subtitles.get(position);
	}

	@Override
	public int getCount() {
		return subtitles.size();
	}

	@Override
	public Object getItem(int position) {
		return getSubtitle(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View popupView;
		// A fresh row is inflated only when there is none to reuse. The label is looked up and set
		// on every call, so a reused row shows the current language.
		if (convertView == null) {
			popupView = inflater.inflate(R.layout.popup_lang_list_item, null);
		} else {
			popupView = convertView;
		}
		((BaseActivity) context).appState.getCurrentPosition();
		Subtitle subtitle = getSubtitle(position);
		TextView view = popupView.findViewById(R.id.lang_name);
		view.setText(subtitle.getLanguage());
		return popupView;
	}
}
