/*
 * Shows series posters in a RecyclerView grid and reports clicks, long presses and focus moves to
 * a ViewEventListener. On construction it reads the saved sort key and direction from AppSettings
 * and runs applySort, which stores them again, sorts through a Videos wrapper and redraws all
 * rows. Each bind loads the poster with Picasso and marks the row that matches the app state's
 * selected series as focused and selected. The holders cast the Activity to MainActivity and
 * BaseActivity. The focus listener calls itemSelectedListener, so setItemSelectedListener must be
 * called before any row can gain or lose focus.
 */
package com.cylenex.iptv.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.callbacks.ViewEventListener;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.video.Video;
import com.cylenex.iptv.models.video.Videos;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder> {
	private Activity activity;
	private List<Series> series;
	private ViewEventListener listener;
	AdapterView.OnItemSelectedListener itemSelectedListener;

	public SeriesAdapter(Activity activity, List<Series> series, ViewEventListener listener) {
		this.series = series;
		this.activity = activity;
		this.listener = listener;
		// The Pair is raw, so the key and direction are cast back to String and Boolean; the
		// stored order is applied before the first bind.
		android.support.v4.util.Pair sort = AppSettings.getSortOrder(activity);
		applySort((String) sort.first, ((Boolean) sort.second).booleanValue());
	}

	public SeriesViewHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_series, null);
		// create ViewHolder
		return new SeriesViewHolder(v);
	}

	public Series getSeries(int position) {
		return series.get(position);
	}

	public void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

	public void bindItem(SeriesViewHolder holder, int position) {
		Video serie = series.get(position);

		// A missing picture makes trim throw; the catch only logs it, so the name and favourite
		// icon below are still bound.
		try {
			String url = serie.getPicture().trim();
			Picasso.with(activity).load(url)
					.fit().placeholder(R.drawable.image_not_found)
					.error(R.drawable.image_not_found).into(holder.poster);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.nameText.setText(serie.getName());
		holder.favIcon.setVisibility(serie.getFavVisibility());

		Series lastPlayedSeries = ((BaseActivity) activity).appState.getSelectedSeries();

		// Comparing ids lets the previously played series take focus again after the grid is
		// rebuilt; when no series is selected, the selected flags are not touched.
		if (lastPlayedSeries != null) {
			if (lastPlayedSeries.getId().equals(serie.getId())) {
				holder.itemView.requestFocus();
				holder.itemView.setSelected(true);
			} else {
				holder.itemView.setSelected(false);
			}
		}

	}

	/**
	 * Persists the choice first, so the next adapter that is built reads the same order in its
	 * constructor.
	 */
	public void applySort(String sortBy, boolean ascending) {
		AppSettings.setSortBy(activity, sortBy, ascending);
		Videos videos = new Videos(series);
		videos.sortBy(sortBy, ascending);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return series.size();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}


	@Override
	public void onBindViewHolder(SeriesViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public class SeriesViewHolder extends RecyclerView.ViewHolder {

		public ImageView poster;
		public TextView nameText;
		public ImageView favIcon;

		public SeriesViewHolder(View itemView) {
			super(itemView);
			poster = itemView.findViewById(R.id.recycler_item_series_image);
			favIcon = itemView.findViewById(R.id.series_fav);
			nameText = itemView.findViewById(R.id.series_name);

			itemView.setOnClickListener(v -> onItemClicked(itemView, v));

			itemView.setOnLongClickListener(v -> onItemLongClicked(v));

			// Fires on both gain and loss of focus and passes the adapter position each time.
			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					listener.onGridItemFocusChanged(v, hasFocus, getPosition());
					itemSelectedListener.onItemSelected(null, v, getPosition(), 0);
				}
			});
		}


		/**
		 * Sets the activity background from the poster currently shown, reports the click with
		 * code 5, and saves the position under SELECTED_SERIES_POSITION in the lifecycle helper.
		 */
		private void onItemClicked(View view, View v) {
			((MainActivity) activity).setBackgroundDrawable(poster.getDrawable());
			listener.onGridItemClicked(view, getPosition(), 5);
			Log.i("tig", "KEY_SELECTED_SERIES_POSITION===" + getPosition());
			((BaseActivity) activity).lifecycleHelper.putInt("SELECTED_SERIES_POSITION", getPosition());

		}

		/**
		 * Returning false leaves the long press unconsumed, so the click handler can also run when
		 * the press is released.
		 */
		private boolean onItemLongClicked(View v) {
			listener.onViewLongPressed(v, getPosition(), 2);
			return false;
		}

		@Override
		public String toString() {
			return super.toString();
		}


	}


}
