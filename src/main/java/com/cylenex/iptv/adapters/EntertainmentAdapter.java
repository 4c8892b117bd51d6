/*
 * Grid adapter for entertainment items, each drawn as a tile with a name and a logo loaded through
 * Picasso. It keeps a selected position that callers set and read back. getSelectedEntertainment
 * turns that position into the item, or into null while it is -1. The constructor splits the total
 * width into seven equal columns to get a per-item width.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cylenex.iptv.R;
import com.cylenex.iptv.models.entertainment.Entertainment;

import java.util.ArrayList;

public class EntertainmentAdapter extends BaseAdapter {

    private ArrayList<Entertainment> entertainments;
    private int totalWidth;
    private Context context;
    private final int columns = 7;
    /**
     * Integer division, so a total of 1000 across seven columns gives 142 and drops the remainder.
     */
    private int itemWidth;
    private int selectedPosition = -1;


    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; the grid shows the change the next time it asks for views.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public Entertainment getSelectedEntertainment() {
        return selectedPosition == -1 ? null : getEntertainment(selectedPosition);
    }

    float offset = 0;
    int direction = 1;

    public EntertainmentAdapter(Context context, ArrayList<Entertainment> entertainments, int totalWidth) {
        this.entertainments = entertainments;
        this.totalWidth = totalWidth;
        this.itemWidth = this.totalWidth / columns;
        this.context = context;
    }

    public Entertainment getEntertainment(int i) {
        return entertainments.get(i);
    }

    @Override
    public int getCount() {
        return entertainments.size();
    }

    @Override
    public Object getItem(int i) {
        return getEntertainment(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call instead of reusing convertView. Each view
        // therefore starts unselected, and only the selected position is marked below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enter_item_video, parent, false);
        if (selectedPosition == position) {
            view.setSelected(true);
        }
        TextView name = view.findViewById(R.id.name);
        ImageView image = view.findViewById(R.id.iconEnter);
        offset = offset + direction * 10;
        if (position == 3) {
            direction = -1;
        }

        Entertainment entertainment = entertainments.get(position);
        name.setText(entertainment.getName());
        // Picasso loads the logo asynchronously into the icon, showing the placeholder while
        // loading and when the load fails.
        Picasso.with(context)
                .load(entertainment.getLogo())
                .fit()
                .placeholder(R.drawable.ic_channel_icon_placeholder)
                .error(R.drawable.ic_channel_icon_placeholder)
                .into(image);
        return view;
    }

}
