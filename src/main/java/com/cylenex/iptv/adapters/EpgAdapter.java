/*
 * Lists the programme guide entries for a channel as rows with a title and a duration. Each bind
 * compares the current clock with the entry's start and stop times to show an on-air icon, and
 * marks the selected row as activated. Tapping a row makes it the selected one and redraws the
 * list. The parent's context is kept in a field because the localised title lookup needs it during
 * binding.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.models.epg.Epg;

import java.util.ArrayList;
import java.util.Date;

public class EpgAdapter extends RecyclerView.Adapter {

    ArrayList<Epg> epgs;
    /**
     * Starts at 0, so the first entry is highlighted before any tap.
     */
    private int selectedPosition = 0;

    Context context;
    public EpgAdapter(ArrayList<Epg> epgs) {
        this.epgs = epgs;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
        if (this.epgs == null) {
            this.epgs = new ArrayList<>();
        }
    }

    private void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    class EpgViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, durationText;
        ImageView icon;

        EpgViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.title_epg);
            durationText = v.findViewById(R.id.duration_epg);
            icon = v.findViewById(R.id.iv);
        }
    }

    public EpgViewHolder createEpgViewHolder(ViewGroup parent, int viewType) {
        // Binding reads this field, so it relies on RecyclerView creating a holder before binding
        // any.
        context = parent.getContext();
        return new EpgAdapter.EpgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_item_layout, parent, false));
    }

    public void bindEpgViewHolder(EpgViewHolder holder, final int position) {
        Epg epg = epgs.get(position);
        holder.titleText.setText(epg.getNameByLang(context));
        holder.durationText.setText(epg.getDuration());

        // Mark the programme that is currently on air
        long now = (new Date()).getTime();
        // now is in milliseconds from Date, so start_ut and stop_ut must use the same unit. Start
        // is inclusive and stop exclusive, so at a changeover only the programme that is starting
        // shows the icon.
        holder.icon.setVisibility((now >= epg.start_ut && now < epg.stop_ut) ? View.VISIBLE : View.GONE);
        holder.itemView.setActivated(selectedPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
            }
        });
    }

    public void setEpgs(ArrayList<Epg> epgs) {
        // The selected index is kept as it was when the list is replaced.
        this.epgs = epgs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return epgs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEpgViewHolder((EpgViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEpgViewHolder(parent, viewType);
    }
}
