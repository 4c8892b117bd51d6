/*
 * Shows a series' episodes as a list of centred names and marks the row at the selected index as
 * activated. getView reuses recycled rows by keeping the name TextView in a holder stored as the
 * row's tag, so findViewById runs only when a row is first inflated. The adapter reads the
 * caller's list without copying it.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.models.episode.Episode;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {

    private final Context context;
    private int selectedPosition = -1;
    private int unusedPosition = -1;
    private final List<Episode> episodes;
    private final LayoutInflater inflater;

    public EpisodeAdapter(Context context, List<Episode> episodes) {
        this.context = context;
        this.episodes = episodes;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Episode getEpisode(int index) {
        return episodes.get(index);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; the list must be redrawn, for example through
        // notifyDataSetChanged, before the activated state moves.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Object getItem(int index) {
        return getEpisode(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public static class EpisodeViewHolder {
        TextView nameText;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeViewHolder holder = new EpisodeViewHolder();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.episode_list_item, parent, false);
            holder.nameText = convertView.findViewById(R.id.episode_name_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder made when it was inflated, so that holder
            // replaces the new one created above.
            holder = (EpisodeViewHolder) convertView.getTag();
        }
        Episode episode = episodes.get(position);
        holder.nameText.setText(episode.getName());
        Log.d("tigCur", selectedPosition + "  " + position);
        convertView.setActivated(selectedPosition == position);

        holder.nameText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return convertView;
    }
}
