/*
 * Shows radio stations as numbered rows with a name and a favourite icon, using the same row
 * layout as the music list. Rows are reused through a ButterKnife holder kept in each row's tag.
 * The station selected in appState is found by reference and given the pressed background, and its
 * position and top offset are written to the activity's lifecycleHelper. The activity passed in
 * must be a BaseActivity, because getView casts the context to reach these fields.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.models.radio.Radio;

import java.util.List;
import java.util.Locale;

public class RadiosAdapter extends BaseAdapter {

    private String tag = "RadiosAdapter";
    private LayoutInflater inflater;
    private List<Radio> radios;
    private Context context;
    private int selectedPosition = -1;

    public RadiosAdapter(Activity context, List<Radio> radios) {
        this.radios = radios;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public Radio getRadio(int index) {
        return radios.get(index);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return radios.size();
    }

    @Override
    public Object getItem(int i) {
        return getRadio(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static public class RadiosAdapterViewHolder {
        private String tag = "RadiosAdapter/RadiosAdapterViewHolder";

        @BindView(R.id.list_item_music_name)
        TextView name;
        @BindView(R.id.list_item_music_number)
        TextView number;
        @BindView(R.id.music_list_item_container)
        LinearLayout listViewItem;
        @BindView(R.id.music_list_fav_icon)
        ImageView fav;

        public RadiosAdapterViewHolder(View view) {
            // ButterKnife fills the annotated fields through the generated binding class, looking
            // each view up by id in the row.
            ButterKnife.bind(this, view);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadiosAdapter.RadiosAdapterViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_view_item_music, parent, false);
            holder = new RadiosAdapterViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RadiosAdapterViewHolder) convertView.getTag();
        }

        Radio currentRadio = radios.get(position);
        holder.name.setText(currentRadio.getName());
        // Same three-digit numbering as the music list: position 0 shows 001, and Locale.ENGLISH
        // keeps the digits ASCII.
        String positionText = String.format(Locale.ENGLISH, "%03d", position + 1);
        holder.number.setText(positionText);
        holder.fav.setVisibility(currentRadio.getFavVisibility());

        Radio playedRadio = ((BaseActivity) context).appState.getSelectedRadio();
        // The null check leaves every row unhighlighted when nothing is selected. The comparison
        // is by identity, so only the exact Radio object from this list matches.
        if (playedRadio != null && playedRadio == currentRadio) {
            // The matching row's position and its top offset at bind time are stored under
            // SELECTED_RADIO_POSITION and SELECTED_RADIO_Y_POSITION.
            holder.listViewItem.setBackgroundResource(R.drawable.selector_category_list_view_item_pressed);
            ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_RADIO_POSITION", position);
            ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_RADIO_Y_POSITION", convertView.getTop());
        } else {
            // Resetting the background matters because a recycled row may still carry the selected
            // style.
            holder.listViewItem.setBackgroundResource(R.drawable.selector_music_list_view_item);
        }
        return convertView;
    }
}
