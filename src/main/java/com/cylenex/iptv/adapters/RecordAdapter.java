/*
 * Lists in-progress record downloads, where each row pairs a fetch2 Request with the Record it
 * produces. RecyclerView calls onCreateViewHolder, which inflates record_item and stores the
 * parent's Context in a shared field. It then calls onBindViewHolder, which fills the row's text
 * and logo and wires its buttons. bindItem, the pause button and its toast all use that stored
 * Context, so a holder must be created before any bind. Pressing pause shows the request id and
 * passes the request to RecordDownloader.cancelDownload.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.RecordDownloader;
import com.cylenex.iptv.models.channel.Record;
import com.tonyodev.fetch2.Request;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

	private Context context;
	/**
	 * The caller's list is kept by reference and read live by getItemCount and bindItem, so
	 * callers must notify the adapter after changing it.
	 */
	List<android.util.Pair<Request, Record>> items;

	public RecordAdapter( List<android.util.Pair<Request, Record>> items) {
		this.items = items;
	}

	// Row clicks are consumed without any action
	private static void ignoreClick(View view) {

	}

	/**
	 * Shows the download's id as a toast, then hands the same handle to
	 * RecordDownloader.cancelDownload.
	 */
	private void onPauseClick( Request download, View view) {
		Toast.makeText(context, download.getId()+"", Toast.LENGTH_SHORT).show();
		RecordDownloader.cancelDownload(download);
	}


	/**
	 * Captures the parent's Context for the later Picasso and Toast calls. Inflating with
	 * attachToRoot false lets RecyclerView attach the row itself while still applying the parent's
	 * layout params.
	 */
	public RecordViewHolder createHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.record_item, parent, false));
	}

	public void bindItem(RecordViewHolder holder, int position) {
		Pair<Request, Record> pair = items.get(position);
		Request download = pair.first;
		Record record = pair.second;

		holder.name.setText(record.getName());

		holder.channelName.setText(record.getDescription());

		// A null or empty URL shows the placeholder, not a recycled row's logo.
		if (record.getImgUrl() != null && !record.getImgUrl().isEmpty()) {
			Picasso.with(context)
					.load(record.getImgUrl())
					.resizeDimen(R.dimen.dimen_45dp, R.dimen.dimen_45dp)
					.centerInside()
					.placeholder(R.drawable.ic_channel_icon_placeholder)
					.error(R.drawable.ic_channel_icon_placeholder)
					.into(holder.logo);
		} else {
			Picasso.with(context).load(R.drawable.ic_channel_icon_placeholder).into(holder.logo);
		}

		// Each bind replaces this listener, so a recycled row cancels the request of its current
		// item rather than the one it showed before.
		holder.pauseButton.setOnClickListener(v -> onPauseClick(download, v));

		// A no-op listener still makes the row clickable, so taps are taken by the row without any
		// effect.
		holder.row.setOnClickListener(v -> ignoreClick(v));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}


	@Override
	public void onBindViewHolder(RecordViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}


	class RecordViewHolder extends RecyclerView.ViewHolder {

		View row;
		TextView name;
		ImageView pauseButton;
		ImageView logo;
		TextView channelName;

		RecordViewHolder(View itemView) {
			super(itemView);
			this.row = itemView;
			this.name = row.findViewById(R.id.name);
			this.channelName = row.findViewById(R.id.channel_name);
			this.pauseButton = row.findViewById(R.id.pause);
			this.logo = row.findViewById(R.id.logo);
		}
	}
}
