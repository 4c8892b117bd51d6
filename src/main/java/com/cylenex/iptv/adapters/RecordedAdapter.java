/*
 * Shows finished recordings from a list of Record objects, with the name, description, formatted
 * duration, start date and logo on each row. createHolder saves the parent Context in a field that
 * bindItem later passes to Picasso, so binding depends on a holder having been created first. Row
 * taps go to RecordedActionListener.onItemClicked, while both the remove button and a long press
 * go to onRemoveRequested. Each of these paths skips the call when no listener was given.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cylenex.iptv.R;
import com.cylenex.iptv.models.channel.Record;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordedAdapter extends RecyclerView.Adapter<RecordedAdapter.RecordedViewHolder> {

	public interface RecordedActionListener {
		void onRemoveRequested(int position);
		void onItemClicked(int position);
	}

	private RecordedActionListener listener;
	private Context context;
	List<Record> records;

	public RecordedAdapter(List<Record> items, RecordedActionListener listener) {
		this.records = items;
		this.listener = listener;
	}

	/**
	 * Peels off whole hours, then whole minutes, then seconds, and drops the leftover
	 * milliseconds. For 3,723,500 ms this gives 1 h, then 2 min from the remaining 123,500 ms,
	 * then 3 s from 3,500 ms, so "01:02:03". %02d only pads, so 100 hours prints as "100".
	 */
	private String formatDuration(long timeInMilliseconds) {

		long hours = TimeUnit.MILLISECONDS.toHours(timeInMilliseconds);
		timeInMilliseconds -= (hours * 60 * 60 * 1000);

		long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds);
		timeInMilliseconds -= (minutes * 60 * 1000);

		long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);

		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Returns true so the long press is consumed and the row's click listener does not also fire
	 * on release.
	 */
	private boolean onItemLongClick(int position, View v) {
		if (listener != null) {
			listener.onRemoveRequested(position);
		}
		return true;
	}

	/**
	 * Reads the value as epoch milliseconds and renders it in the device's default time zone,
	 * building a new formatter on each call.
	 */
	private String formatDate(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date date = new Date(timestamp);
		return format.format(date);
	}

	private void onItemClick(int position, View view) {
		if (listener != null) {
			listener.onItemClicked(position);
		}
	}

	private void onRemoveClick(int position, View v) {
		if (listener != null) {
			listener.onRemoveRequested(position);
		}
	}

	public RecordedViewHolder createHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		return new RecordedViewHolder(LayoutInflater.from(context)
					.inflate(R.layout.recorded_item, parent, false));
	}

	public void bindItem(RecordedViewHolder holder, int position) {
		// All three listeners below capture this bind-time position; if the list changes without a
		// rebind, callbacks receive the old index.
		Record record = records.get(position);

		holder.name.setText(record.getName());
		holder.channelName.setText(record.getDescription());
		holder.duration.setText(formatDuration(record.getDuration()));
		holder.date.setText(formatDate(record.getDate()));
		// Only a non-empty URL starts a load; the system busy icon stands in while loading and on
		// failure.
		if (record.getImgUrl() != null && !record.getImgUrl().isEmpty()) {
			Picasso.with(context)
					.load(record.getImgUrl())
					.resizeDimen(R.dimen.dimen_45dp, R.dimen.dimen_45dp)
					.centerInside()
					.placeholder(android.R.drawable.presence_video_busy)
					.error(android.R.drawable.presence_video_busy)
					.into(holder.logo);
		}

		holder.removeButton.setOnClickListener(v -> onRemoveClick(position, v));

		holder.row.setOnClickListener(v -> onItemClick(position, v));

		holder.row.setOnLongClickListener(v -> onItemLongClick(position, v));
	}

	@Override
	public int getItemCount() {
		return records.size();
	}


	@Override
	public void onBindViewHolder(RecordedViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public RecordedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}


	class RecordedViewHolder extends RecyclerView.ViewHolder {

		View row;
		TextView name;
		TextView channelName;
		TextView duration;
		TextView date;
		ImageView removeButton;
		ImageView logo;


		RecordedViewHolder(View itemView) {
			super(itemView);
			this.row = itemView;

			this.name = row.findViewById(R.id.name);
			this.channelName = row.findViewById(R.id.channel_name);
			this.duration = row.findViewById(R.id.duration);
			this.date = row.findViewById(R.id.date);
			this.removeButton = row.findViewById(R.id.remove);
			this.logo = row.findViewById(R.id.logo);
		}
	}
}
