/*
 * Shows video-on-demand posters in a RecyclerView grid and passes clicks, long presses and focus
 * changes to a ViewEventListener. The constructor applies the saved sort from AppSettings, and
 * applySort stores the order, sorts through a Videos wrapper and redraws every row.
 * selectedPosition is shared between selectVod and the focus listener, so it holds the index last
 * chosen by either path. The holders cast the Activity to MainActivity and BaseActivity. Gaining
 * focus calls itemSelectedListener, so it must be set beforehand.
 */
package com.cylenex.iptv.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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
import com.cylenex.iptv.models.video.Videos;
import com.cylenex.iptv.models.vod.Vod;

import java.util.List;

public class VodAdapter extends RecyclerView.Adapter<VodAdapter.VodViewHolder> {
	private Activity activity;
	private List<Vod> vods;
	private ViewEventListener listener;
	private final String tag = "VodsAdapter";
	private int selectedPosition = 0;
	AdapterView.OnItemSelectedListener itemSelectedListener;

	public VodAdapter(Activity activity, List<Vod> vods, ViewEventListener listener) {
		this.vods = vods;
		this.activity = activity;
		this.listener = listener;
		android.support.v4.util.Pair sort = AppSettings.getSortOrder(activity);
		applySort((String) sort.first, ((Boolean) sort.second).booleanValue());
	}

	public VodViewHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.recycler_view_item_vod, null);
		// create ViewHolder
		return new VodViewHolder(v);
	}

	/**
	 * Records the position as selected and returns its Vod; List.get throws for an index outside
	 * the list.
	 */
	public Vod selectVod(int position) {
		selectedPosition = position;
		return vods.get(position);
	}

	public void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

	public void bindItem(VodViewHolder holder, int position) {
		Vod vod = vods.get(position);

		// If the picture is null, trim throws and the catch only logs it, so the name and
		// favourite state are still bound.
		try {
			String url = vod.getPicture().trim();
			Picasso.with(activity).load(url)
					.fit().placeholder(R.drawable.image_not_found)
					.error(R.drawable.image_not_found).into(holder.poster);
		} catch (Exception e) {

			e.printStackTrace();
		}
		holder.nameText.setText(vod.getName());
		holder.favIcon.setVisibility(vod.getFavVisibility());
		// The isFav check decides the final visibility and replaces the value just set from
		// getFavVisibility; INVISIBLE keeps the icon's space in the layout.
		if (vods.get(position).isFav()){
			holder.favIcon.setVisibility(View.VISIBLE);
		}else {
			holder.favIcon.setVisibility(View.INVISIBLE);
		}

		Vod lastPlayedVoD = ((BaseActivity) activity).appState.getSelectedVod();

		// When the played Vod's id matches, the row requests focus, which can also trigger the
		// focus listener below; every other row is deselected.
		if (lastPlayedVoD != null) {
			if (lastPlayedVoD.getId().equals(vod.getId())) {
				holder.itemView.requestFocus();
				holder.itemView.setSelected(true);
			} else {
				holder.itemView.setSelected(false);
			}
		}
	}

	public void applySort(String sortBy, boolean ascending) {
		AppSettings.setSortBy(activity, sortBy, ascending);
		Videos videos = new Videos(vods);
		videos.sortBy(sortBy, ascending);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public void onBindViewHolder(VodViewHolder holder, int position) {

		bindItem(holder, position);
	}

	@Override
	public VodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


		return createHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return vods.size();
	}

	public class VodViewHolder extends RecyclerView.ViewHolder {

		public ImageView poster;
		public ImageView favIcon;
		public TextView nameText;

		public VodViewHolder(View itemView) {
			super(itemView);

			poster = itemView.findViewById(R.id.recycler_item_vod_image);
			favIcon = itemView.findViewById(R.id.vod_fav);
			nameText = itemView.findViewById(R.id.vod_name);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) activity).setBackgroundDrawable(poster.getDrawable());
					// The poster's current drawable becomes the activity background before the
					// listener receives the position with code 2.
					listener.onGridItemClicked(itemView, getPosition(), 2);
				}
			});

			itemView.setOnLongClickListener(view -> onItemLongClicked(view));

			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					listener.onGridItemFocusChanged(v, hasFocus, getPosition());
					// Loss of focus is still reported to the listener, but it neither changes
					// selectedPosition nor calls itemSelectedListener.
					if (!hasFocus) return;
					selectedPosition = getPosition();
					itemSelectedListener.onItemSelected(null, v, selectedPosition, 0);

				}
			});
		}

		private boolean onItemLongClicked(View view) {
			listener.onViewLongPressed(view, getPosition(), 2);
			// Returns true so the long press is consumed and no click follows on release.
			return true;
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}

}
