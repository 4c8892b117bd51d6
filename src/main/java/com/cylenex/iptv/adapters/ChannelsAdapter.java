/*
 * Turns a list of Channel objects into rows. Each row's views are kept in a
 * ChannelsAdapterViewHolder stored as the row's tag, so the lookups happen once per inflated row.
 * The highlighted row follows selectedPosition, and outside multi mode binding it also writes its
 * position and top offset into the activity's lifecycleHelper. focusedView is only stored here,
 * for callers to set and read.
 */
package com.cylenex.iptv.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.models.channel.Channel;

import java.util.List;

/**
 * Adapter for channel rows. It reuses the music row layout and ids: the channel's number, its
 * name and the favourite icon. The selected row is highlighted.
 */
public class ChannelsAdapter extends BaseAdapter {

    private String tag = "ChannelsAdapter";
    private LayoutInflater inflater;
    private List<Channel> channels;
    private Context context;
    private int selectedPosition = -1;
    // The row last clicked, the anchor of the channel menu.
    private View focusedView;
    // The multi-player lists hold other channels than the TV list, so they save no position.
    private boolean multiMode = false;

    /**
     * getView casts this context to BaseActivity to reach lifecycleHelper, so the activity passed
     * here must be one.
     */
    public ChannelsAdapter(Activity context, List<Channel> channels) {
        this.channels = channels;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept as the activity itself, not its application context, because getView casts it to
        // BaseActivity.
        this.context = context;
    }

    public Channel getChannel(int index) {
        return channels.get(index);
    }

    // The list itself, so that a caller's change shows after notifyDataSetChanged.
    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * The position and offset are saved only when getView binds the selected row. A selection
     * outside the visible rows is therefore saved once it scrolls into view.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public View getFocusedView() {
        return focusedView;
    }

    public void setFocusedView(View focusedView) {
        this.focusedView = focusedView;
    }

    /**
     * Does not redraw: the new mode takes effect at the next getView.
     */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int i) {
        return getChannel(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Static, so holders keep no reference to the adapter; the four findViewById lookups run only
     * when a row is inflated.
     */
    static class ChannelsAdapterViewHolder {
        TextView name;
        TextView number;
        LinearLayout listViewItem;
        ImageView fav;

        ChannelsAdapterViewHolder(View view) {
            name = view.findViewById(R.id.list_item_music_name);
            number = view.findViewById(R.id.list_item_music_number);
            listViewItem = view.findViewById(R.id.music_list_item_container);
            fav = view.findViewById(R.id.music_list_fav_icon);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelsAdapterViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_view_item_music, parent, false);
            holder = new ChannelsAdapterViewHolder(convertView);
            // The tag is how the else branch finds the holder again for a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ChannelsAdapterViewHolder) convertView.getTag();
        }

        Channel channel = channels.get(position);
        holder.name.setText(channel.getName());
        holder.number.setText(channel.getNumber());
        // The value goes straight to setVisibility, so getFavVisibility has to give one of
        // View.VISIBLE, View.INVISIBLE or View.GONE.
        holder.fav.setVisibility(channel.getFavVisibility());

        // The selected row is highlighted; in the TV list its position and top offset are saved
        // too, for the list to come back to it.
        if (position == selectedPosition) {
            holder.listViewItem.setBackgroundResource(R.drawable.selector_music_list_view_item_pressed);
            if (!multiMode) {
                ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_CHANNEL_POSITION", position);
                ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_CHANNEL_Y_POSITION", convertView.getTop());
            }
        } else {
            holder.listViewItem.setBackgroundResource(R.drawable.selector_music_list_view_item);
        }
        return convertView;
    }
}
