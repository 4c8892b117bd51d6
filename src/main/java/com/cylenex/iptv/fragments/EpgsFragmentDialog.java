/*
 * Shows programme-guide entries in a frameless dialog, split by day. A horizontal day strip picks
 * a day, and a vertical list shows the entries that start on that day. onCreateView reads the
 * entry list back from the arguments, builds both adapters, wires the arrow images and installs a
 * key listener. Left and right D-pad presses become clicks on the arrow images, so keys and touch
 * share one path into DayAdapter's selection. DayAdapter's date-change listener then feeds showDay
 * and filterEpgsByDay.
 */
package com.cylenex.iptv.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.DayAdapter;
import com.cylenex.iptv.adapters.EpgAdapter;
import com.cylenex.iptv.models.epg.Epg;

import java.util.ArrayList;
import java.util.Calendar;

public class EpgsFragmentDialog extends DialogFragment {

  @BindView(R.id.list_day)
  RecyclerView listDay;
  @BindView(R.id.list_epgs)
  RecyclerView listEpg;
  @BindView(R.id.next_day)
  ImageView next;
  @BindView(R.id.prev_day)
  ImageView prev;

  DayAdapter dayAdapter;
  EpgAdapter epgAdapter;
  /**
   * Full, unfiltered list from the arguments; each filter pass builds a new list and leaves this
   * one untouched.
   */
  private ArrayList<Epg> epgs;

  /**
   * The list goes into the arguments under ARG_EPG. Creating the fragment any other way leaves
   * epgs null, and setupAdapters then fails on epgs.size().
   */
  public static EpgsFragmentDialog newInstance(ArrayList<Epg> epgs) {
    EpgsFragmentDialog fragment = new EpgsFragmentDialog();
    Bundle args = new Bundle();
    args.putSerializable("ARG_EPG", epgs);

    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Only ACTION_DOWN moves the day, so the matching ACTION_UP does nothing. Returning false in
   * every case lets the dialog's normal key handling run as well.
   */
  private boolean handleKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
          previousDay();
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          nextDay();
          break;
        default:
          break;
      }
    }
    Log.d("KEYP", " " + keyCode);
    return false;
  }

  private void showDay(int day) {
    filterEpgsByDay(day);
    listEpg.requestFocus();
    Log.d("tig", day + "  ");
  }

  /**
   * A selection result of -1 means there is nothing to scroll to. Otherwise the strip scrolls so
   * the chosen day sits 20 pixels from its leading edge.
   */
  private void setClickListeners() {
    next.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int pos = dayAdapter.selectNext();
        if (pos != -1) {
          LinearLayoutManager layoutManager = ((LinearLayoutManager) listDay.getLayoutManager());
          layoutManager.scrollToPositionWithOffset(pos, 20);
        }
      }
    });
    prev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int pos = dayAdapter.selectPrevious();
        if (pos != -1) {
          LinearLayoutManager layoutManager = ((LinearLayoutManager) listDay.getLayoutManager());
          layoutManager.scrollToPositionWithOffset(pos, 20);
        }
      }
    });
  }

  void setupAdapters() {
    // Holds one timestamp per entry, in list order, so DayAdapter gets every start time, repeats
    // included. Three entries on the same day still give three values.
    long[] dates = new long[epgs.size()];
    for (int i = 0; i < dates.length; i++) {
      dates[i] = epgs.get(i).start_ut;
    }

    dayAdapter = new DayAdapter(dates);

    dayAdapter.setDateChangeListener((int day) -> showDay(day));

    // The entry adapter starts with no data. It must exist before any day selection reaches
    // showDay, because filterEpgsByDay writes into it.
    epgAdapter = new EpgAdapter(null);

    dayAdapter.selectNext();
  }

  /**
   * Matches on day of month in the device's default time zone. An entry starting at 23:30 on the
   * 14th lands under 14, and one at 00:10 the next day lands under 15. Matches keep their original
   * order, and no match hands the adapter an empty list.
   */
  void filterEpgsByDay(int day) {
    ArrayList<Epg> result = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    for (int i = 0; i < epgs.size(); i++) {
      Epg epg = epgs.get(i);
      calendar.setTimeInMillis(epg.start_ut);
      if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
        result.add(epg);
      }
    }
    epgAdapter.setEpgs(result);
  }

  public void nextDay() {
    next.performClick();
  }

  public void previousDay() {
    prev.performClick();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_epgs, container, false);
    ButterKnife.bind(this, view);

    if (getArguments() != null) {
      epgs = (ArrayList<Epg>) getArguments().getSerializable("ARG_EPG");
    }

    setupAdapters();

    listEpg.setLayoutManager(new LinearLayoutManager(getContext()));
    listEpg.setAdapter(epgAdapter);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    listDay.setLayoutManager(layoutManager);

    listDay.setAdapter(dayAdapter);

    setClickListeners();
    listEpg.requestFocus();

    Log.d("KEYP", " Create");
    getDialog().setOnKeyListener((dialog, keyCode, event) -> {
      return handleKey(dialog, keyCode, event);
    });
    return view;
  }

}
