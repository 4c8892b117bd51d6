/*
 * Horizontal day picker that turns a set of timestamps into a fixed run of calendar days and
 * tracks which one is selected. The constructor builds the days once through initDates. Clicks,
 * selectNext and selectPrevious all go through selectDay, which stores the index, rebinds every
 * row so the selected and activated states follow it, and reports the chosen day to the listener.
 * Each row shows its day as a two-digit day and a short month name in the default locale.
 */
package com.cylenex.iptv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylenex.iptv.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayAdapter extends RecyclerView.Adapter {

    class DayViewHolder extends RecyclerView.ViewHolder {

        TextView dayText;

        DayViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.dayTV);
        }
    }

    /**
     * Seven slots; a null or empty timestamp array replaces them with zero entries.
     */
    private Date[] dates = new Date[7];
    /**
     * Starts at -1 so nothing is highlighted and the first selectNext lands on index 0.
     */
    private int selectedIndex = -1;
    private DateChangeListener dateChangeListener;

    public DayAdapter(long[] dates) {
        initDates(dates);
    }

    private void selectDay(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
        if (dateChangeListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dates[position]);
            // Listeners receive only the day of month of the chosen date, not its month or year.
            dateChangeListener.onChangeDate(calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    private void onDayClicked(int position, View view) {
        selectDay(position);
    }

    // Builds seven consecutive days starting at midnight of the earliest timestamp
    private void initDates(long[] timestamps) {
        if (timestamps == null) {
            dates = new Date[0];
            return;
        }
        // Sorting changes the caller's array in place and puts the earliest timestamp at index 0.
        Arrays.sort(timestamps);
        if (timestamps.length > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamps[0]);
            // Hour, minute and second are zeroed for the first day, then one calendar day is added
            // at a time for the other six. For example, an earliest timestamp in the afternoon
            // yields that day's midnight followed by the next six midnights.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            dates[0] = cal.getTime();
            for (int i = 1; i < 7; ++i) {
                cal.add(Calendar.DATE, 1);
                dates[i] = cal.getTime();
            }
        } else {
            dates = new Date[0];
        }
    }

    public int selectNext() {
        int nextIndex = selectedIndex + 1;
        // From the last index (6) there is no next day, so nothing changes and -1 is returned.
        if (nextIndex < dates.length) {
            selectDay(nextIndex);
            return nextIndex;
        }
        return -1;
    }

    public int selectPrevious() {
        int preIndex = selectedIndex - 1;
        // At index 0, or with nothing selected, the step would go below zero, so the selection
        // stays and -1 is returned.
        if (preIndex >= 0) {
            selectDay(preIndex);
            return preIndex;
        }
        return -1;
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int position) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.day_item_layout, parent, false));
    }

    public void bindDayViewHolder(DayViewHolder holder, int position) {
        Date date = dates[position];
        String d = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(date);
        holder.dayText.setText(d);
        // The click listener captures the position it was bound with. This stays correct because
        // every selection change rebinds all rows.
        holder.itemView.setOnClickListener((View view) -> onDayClicked(position, view));
        holder.itemView.setSelected(selectedIndex == position);
        holder.itemView.setActivated(selectedIndex == position);
    }

    public void setDateChangeListener(DateChangeListener listener) {
        dateChangeListener = listener;
    }

    public interface DateChangeListener {
        void onChangeDate(int dayOfMonth);
    }

    @Override
    public int getItemCount() {
        return dates.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDayViewHolder((DayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }
}
