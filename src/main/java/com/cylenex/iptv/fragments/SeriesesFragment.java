/*
 * Shows series in a four-column grid and reacts to option events. Filter requests go through
 * Videos, and each result is shown with a fresh SeriesAdapter; sort toggles go to the current
 * adapter. Favourites are toggled optimistically: the flag and icon flip when the request starts
 * and flip back on error. The grid, Videos and series info are built in initViews from the
 * activity's shared data. adapter exists only after showSeries has run, so sorting and favourite
 * updates rely on a filter result having been shown first.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.CustomGridLayoutManager;
import com.cylenex.iptv.adapters.SeriesAdapter;
import com.cylenex.iptv.interfaces.OptionListener;
import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.seriesinfo.SeriesInfo;
import com.cylenex.iptv.models.video.Videos;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.util.List;

public class SeriesesFragment extends BaseFragment implements OptionListener {
    @BindView(R.id.series_msg)
    TextView msgView;

    private Videos<Series> videos;
    private RecyclerView seriesList;
    private SeriesAdapter adapter;
    private SeriesInfo seriesInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_serieses;
    }

    @Override
    public void initViews(View view) {
        Log.i("tig", "SeriesesFragment1");
        tag = "fragment_series";
        rootView = view;
        pageType = 5;

        seriesList = view.findViewById(R.id.series_list);
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(activity, 4, RecyclerView.VERTICAL, false);

        int bottomOffset = getResources().getDimensionPixelSize(R.dimen.dimenn_16dp);
        int rightOffset = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        // Every cell gets the same bottom and right gap and no top or left gap.
        seriesList.addItemDecoration(new ItemOffsetDecoration(bottomOffset, rightOffset));
        seriesList.setLayoutManager(customGridLayoutManager);
        List<Series> allSeries = ((BaseActivity) activity).sharedObject.getSerieses();
        // Videos wraps the full list, so filters run against every series and not against what is
        // on screen.
        videos = new Videos<>(allSeries);
        seriesInfo = ((BaseActivity) activity).appState.getSeriesInfo();
    }

    /**
     * Gives every item the same margins; the constructor takes the bottom offset first, then the
     * right.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int rightOffset, bottomOffset;

        public ItemOffsetDecoration(int bottomOffset, int rightOffset) {
            this.rightOffset = rightOffset;
            this.bottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = bottomOffset;
            outRect.right = rightOffset;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @SuppressLint("CheckResult")
    public void toggleFavorite(Series series) {
        ResultCallback subscriber = new ResultCallback() {
            @Override
            public void onStart() {
                // Visibility is worked out from the old flag: a favourite (true) gets GONE, then
                // the flag becomes false, so the icon matches the new state.
                series.setFavVisibility(series.isFav() ? View.GONE : View.VISIBLE);
                series.setFav(!series.isFav());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Object o) {
                System.out.println("object: " + o);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // the server stored nothing, so the flag and icon go back
                series.setFavVisibility(series.isFav() ? View.GONE : View.VISIBLE);
                series.setFav(!series.isFav());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
            }
        };
        ((MainActivity) activity).requestManager.setCallback(subscriber);
        Log.i("tig","SeriesFFFFF=="+series.getId());
        // The action is read before the request is sent, so a favourite sends "del" and any other
        // series sends "add". The id string is parsed to an int, so a non-numeric id throws
        // NumberFormatException before any request.
        String action = series.isFav() ? "del" : "add";
        ((MainActivity) activity).requestManager.sendFavoriteRequest(action, 3, Integer.valueOf(series.getId()));
    }

    @Override
    public void onToggle(String filterId, boolean activated) {
        adapter.applySort(filterId, activated);
    }

    @Override
    public void onEvent(char code, String filter) {
        // onFilter may be called on any thread, so view work is posted to the UI thread. For an
        // empty result, code 'c' with "FAVORIT" shows the hint to add favourites; any other empty
        // result shows the generic empty text.
        videos.filterBy(code, filter, new Videos.OnFilterListener() {
            @Override
            public <T> void onFilter(List<T> list) {
                activity.runOnUiThread(() -> {
                    showSeries((List<Series>) list);
                    if (list.size() < 1) {
                        msgView.setVisibility(View.VISIBLE);
                        if (code == 'c' && filter.equals("FAVORIT")) {
                            msgView.setText(R.string.note_add_fav);
                        } else {
                            msgView.setText(R.string.empty_list);
                        }
                    } else msgView.setVisibility(View.GONE);
                });
            }
        });
    }

    public void showSeries(List<Series> list) {
        Log.d("VODSLOG", "Loading");
        // A new adapter is made for each result list, so an adapter fetched earlier through
        // getAdapter no longer drives the grid.
        adapter = new SeriesAdapter(activity, list, listener);
        seriesList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("VodsFragment", position + "");
                // Scrolls to the selected position so the chosen cell stays on screen.
                seriesList.scrollToPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        // Clears the selected series and its info on each return, so toggleSelectedSeries does
        // nothing until a new selection is stored.
        super.onResume();
        ((BaseActivity) activity).appState.setSeriesInfo(null);
        ((BaseActivity) activity).appState.setSelectedSeries(null);
    }

    public Videos getVideos() {
        return videos;
    }

    @SuppressLint("CheckResult")
    public void toggleSelectedSeries() {
        Series series = ((BaseActivity) activity).appState.getSelectedSeries();
        if (series != null) toggleFavorite(series);
    }

    public SeriesAdapter getAdapter() {
        return adapter;
    }
}
