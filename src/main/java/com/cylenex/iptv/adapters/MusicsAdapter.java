/*
 * Shows the music list as numbered rows with a name, a favourite icon and a background that marks
 * the track selected in the app state. getView reuses rows through a ButterKnife-bound holder
 * stored in each row's tag. It compares each row's Music with appState's selected music by
 * reference. For the matching row it also records the row's index and its top offset in the
 * activity's lifecycleHelper.
 */
package com.cylenex.iptv.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.models.music.Music;

import java.util.List;
import java.util.Locale;

public class MusicsAdapter extends BaseAdapter {


    private String tag = "ChannelsAdapter";
    private LayoutInflater inflater;
    private List<Music> musics;
    private Context context;
    private int selectedPosition = -1;

    private int unusedOffset = 0;

    /**
     * getView casts this context to BaseActivity to reach appState and lifecycleHelper, so
     * the activity passed here must be one.
     */
    public MusicsAdapter(Activity context, List<Music> musics) {
        this.musics = musics;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public Music getMusic(int index) {
        return musics.get(index);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int i) {
        return getMusic(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    static public class MusicsAdapterViewHolder {
        private String tag = "MusicsAdapter/MusicsAdapterViewHolder";

        @BindView(R.id.list_item_music_name)
        TextView name;
        @BindView(R.id.list_item_music_number)
        TextView number;
        @BindView(R.id.music_list_item_container)
        LinearLayout listViewItem;
        @BindView(R.id.music_list_fav_icon)
        ImageView fav;

        public MusicsAdapterViewHolder(View view) {
            // ButterKnife fills the @BindView fields through the generated binding class, which
            // looks each view up by id in the row.
            ButterKnife.bind(this, view);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MusicsAdapterViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_view_item_music, parent, false);
            holder = new MusicsAdapterViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicsAdapterViewHolder) convertView.getTag();
        }
        Music music = musics.get(position);
        holder.name.setText(music.getName());
        // Numbers start at 1 and are zero-padded to three digits, so position 0 shows 001 and
        // position 41 shows 042. From 999 on, the field simply grows. Locale.ENGLISH keeps the
        // digits ASCII whatever the device language.
        String positionText = String.format(Locale.ENGLISH, "%03d", position + 1);
        holder.number.setText(positionText);
        Music currentMusic = ((BaseActivity) context).appState.getSelectedMusic();
        Log.i("tig", "postion==" + position + "====" + music.getFavVisibility() + "======" + musics.get(position).isFav());

        holder.fav.setVisibility(music.getFavVisibility());
        // Identity comparison, so the selected music must be the very object held in this list; an
        // equal copy is not highlighted.
        if (currentMusic == music) {
            // The selected row gets the pressed background. Its position and its top offset, read
            // at bind time, are saved under SELECTED_MUSIC_POSITION and SELECTED_MUSIC_Y_POSITION.
            holder.listViewItem.setBackgroundResource(R.drawable.selector_music_list_view_item_pressed);
            ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_MUSIC_POSITION", position);
            ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_MUSIC_Y_POSITION", convertView.getTop());
        } else {
            // Every other row is reset to the normal background, since a recycled row may have
            // been the selected one.
            holder.listViewItem.setBackgroundResource(R.drawable.selector_music_list_view_item);
        }


        return convertView;
    }
}
