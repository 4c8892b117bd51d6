/*
 * Backs a list of season labels and draws the chosen one in the activated state. A view holder is
 * stored in each row's tag so recycled rows skip findViewById. setSelectedPosition only records
 * the index, and rows reflect it the next time getView runs.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylenex.iptv.R;

import java.util.List;

public class SeasonAdapter extends BaseAdapter {
	private final List<String> seasons;
	private final Context context;
	private final LayoutInflater inflater;
	private int selectedPosition = -1;
	private int defaultPosition = -1;

	public SeasonAdapter(Context context, List<String> seasons) {
		this.context = context;
		this.seasons = seasons;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Needs a prior setSelectedPosition call, since the initial -1 is not a valid index for
	 * List.get.
	 */
	public String getSelectedSeason() {
		return getSeason(selectedPosition);
	}

	public String getSeason(int position) {
		return seasons.get(position);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return seasons.size();
	}

	@Override
	public Object getItem(int position) {
		return getSeason(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SeasonViewHolder holder = new SeasonViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.seasons_list_item, parent, false);
			holder.seasonName = convertView.findViewById(R.id.season_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (SeasonViewHolder) convertView.getTag();
		}

		// Prefixes the raw value, so an entry "2" shows as "Season 2".
		String season = "Season " + seasons.get(position);
		holder.seasonName.setText(season);
		// Set on every bind so that a recycled row which was activated is cleared when it now
		// holds another season.
		convertView.setActivated(selectedPosition == position);

		return convertView;
	}

	public static class SeasonViewHolder {
		TextView seasonName;
	}

}
