/*
 * Shows programme guide entries passed in under "ARG_EPG", one day at a time. A DayAdapter built
 * from each entry's start time holds the selected day. Its date-change callback filters the list
 * down to entries that start on that day of the month. The arrow buttons and the remote's next and
 * previous keys move the day selection.
 */
package com.cylenex.iptv.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.DayAdapter;
import com.cylenex.iptv.adapters.EpgAdapter;
import com.cylenex.iptv.models.epg.Epg;

import java.util.ArrayList;
import java.util.Calendar;

public class EpgsFragment extends BaseFragment {

    @BindView(R.id.list_epgs)
    RecyclerView listEpg;
    @BindView(R.id.prev_day)
    ImageView prev;
    @BindView(R.id.next_day)
    ImageView next;
    @BindView(R.id.list_day)
    RecyclerView listDay;

    DayAdapter dayAdapter;

    EpgAdapter epgAdapter;
    private ArrayList<Epg> epgs;


    /**
     * Each arrow moves the day selection and scrolls the day strip to the new position with a
     * 20-pixel offset. A result of -1 leaves the strip where it is.
     */
    private void setupNavigationButtons() {
        this.next.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                int position = dayAdapter.selectNext();
                if (position != -1)
                    ((LinearLayoutManager) listDay.getLayoutManager()).scrollToPositionWithOffset(position, 20);

            }
        });


        this.prev.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                int position = dayAdapter.selectPrevious();
                if (position != -1)
                    ((LinearLayoutManager) listDay.getLayoutManager()).scrollToPositionWithOffset(position, 20);


            }
        });


    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_epgs;
    }


    /**
     * Matches on day of month in the device's time zone. Entries on the 5th of two different
     * months would both be shown.
     */
    void showEpgsForDay(int day) {


        ArrayList<Epg> dayEpgs = new ArrayList<>();

        for (int i = 0; i < epgs.size(); i++) {

            Epg epg = epgs.get(i);

            Calendar calendar = Calendar.getInstance();
            // start_ut is read as epoch milliseconds.
            calendar.setTimeInMillis(epg.start_ut);

            if (calendar.get(Calendar.DAY_OF_MONTH) == day)

                dayEpgs.add(epg);
        }

        epgAdapter.setEpgs(dayEpgs);


    }

    /**
     * Both adapters must exist before they are attached below, so setupDayAdapter runs first.
     */
    @Override
    public void initViews(View view) {

        if (getArguments() != null) {

            epgs = (ArrayList<Epg>) getArguments().getSerializable("ARG_EPG");

        }

        setupDayAdapter();

        listEpg.setLayoutManager(new LinearLayoutManager(getContext()));
        listEpg.setAdapter(epgAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listDay.setLayoutManager(linearLayoutManager);
        listDay.setAdapter(dayAdapter);
        setupNavigationButtons();


    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        listEpg.requestFocus();

    }


    /**
     * Unlike the arrow buttons, the remote keys change the day without scrolling the day strip.
     */
    @Override
    public void onNextPressed() {
        dayAdapter.selectNext();
    }

    @Override
    public void onPreviousPressed() {

        dayAdapter.selectPrevious();
    }

    /**
     * Passes one start time per entry, repeats included, to the DayAdapter.
     */
    void setupDayAdapter() {

        long[] days = new long[epgs.size()];

        for (int i = 0; i < days.length; i++) {

            days[i] = epgs.get(i).start_ut;

        }
        dayAdapter = new DayAdapter(days);

        this.dayAdapter.setDateChangeListener(new DayAdapter.DateChangeListener() {

            @Override
            public void onChangeDate(int day) {

                EpgsFragment.this.showEpgsForDay(day);
                Log.d("tig", day + "  ");
            }
        });

        // Starts with no entries; showEpgsForDay fills it through setEpgs.
        this.epgAdapter = new EpgAdapter(null);


        // Runs last because showEpgsForDay needs epgAdapter, in case this first selection fires
        // onChangeDate.
        this.dayAdapter.selectNext();


    }
}
