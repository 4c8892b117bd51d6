/*
 * Handles open, focus and state events from recycler-view items on the VOD and series browse
 * screens. Each method finds the VOD or series fragment by tag through the activity's
 * fragmentNavigator, reads the item at the given position from the nested fragment's adapter,
 * stores it in appState and then hands off to VodManager, SeriesPresenter or the fragment's
 * refresh method. Only views with the recycler_item_container id are acted on. Like the other
 * input handlers, one instance is shared per context and the context must be a BaseActivity.
 */
package com.cylenex.iptv.input;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.fragments.SeriesBrowseFragment;
import com.cylenex.iptv.fragments.SeriesesFragment;
import com.cylenex.iptv.fragments.VodFragment;
import com.cylenex.iptv.fragments.VodsFragment;
import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.vod.Vod;
import com.cylenex.iptv.navigation.SeriesPresenter;
import com.cylenex.iptv.navigation.VodManager;

public class RecyclerItemHandler {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built handler.
     */
    private static volatile RecyclerItemHandler   instance;
    private static          Object                lock                = new Object();
    private Context context;
    /**
     * Overwritten on each focus event, so it holds the title of the most recently focused item.
     */
    TextView titleView;

    public RecyclerItemHandler(Context context) {
        this.context = context;
    }

    /* SINGLETON PATTERN */
    public static RecyclerItemHandler getInstance(Context context) {
        // Context is compared by reference; a different activity gets a new handler that replaces
        // the shared one.
        if (instance == null || instance.context != context) { /* First check without blocking */
            synchronized (lock) {
                if (instance == null || instance.context != context) /* Second check with blocking */
                    instance = new RecyclerItemHandler(context);
            }
        }
        return instance;
    }

    /* Actions 1 and 2 open a vod, any other action opens a series */
    public void openItem(View view, int position, int buttonAction) {
        if (buttonAction == 2 || buttonAction == 1) {
            VodFragment vodFragment = (VodFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_vod");
            // Events from any other view are ignored, as are cases where the fragment or its list
            // fragment is not yet present.
            if (view.getId() == R.id.recycler_item_container) {
                if (vodFragment != null) {
                    VodsFragment vodsFragment = vodFragment.getVodsFragment();
                    if (vodsFragment != null) {
                        // selectVod both returns the item at the position and lets the adapter
                        // record it, before appState and the detail screen receive it.
                        Vod vod = vodsFragment.getAdapter().selectVod(position);
                        ((BaseActivity) context).appState.setSelectedVod(vod);
                        VodManager.getInstance(context).showVodDetail(vod, 0);
                    }
                }
            }
        } else {
            SeriesBrowseFragment seriesBrowseFragment = (SeriesBrowseFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_series");
            if (view.getId() == R.id.recycler_item_container) {
                if (seriesBrowseFragment != null) {
                    SeriesesFragment seriesesFragment = seriesBrowseFragment.getSeriesesFragment();
                    if (seriesesFragment != null) {
                        // The series adapter is only read here; it is not asked to record a
                        // selection.
                        Series series = seriesesFragment.getAdapter().getSeries(position);
                        ((BaseActivity) context).appState.setSelectedSeries(series);
                        SeriesPresenter.getInstance(context).showSeriesDetail(series, 0);
                    }
                }

            }
        }
    }

    /* Zooms the focused item and marquees its title */
    public void onItemFocusChanged(View view, boolean hasFocus, int position){
        if (view.getId() == R.id.recycler_item_container) {
            VodFragment vodFragment = (VodFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_vod");
            SeriesBrowseFragment seriesFragment = (SeriesBrowseFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_series");
            // The id is chosen from appState.seriesMode, so that flag must match the layout
            // of the item being focused.
            titleView = view.findViewById(((BaseActivity) context).appState.seriesMode ? R.id.series_name : R.id.vod_name);

            // Animation runs only while one of the browse screens is present.
            if (vodFragment != null || seriesFragment != null){
                if (hasFocus) {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
                    // A TextView marquee scrolls only while selected, so selecting it starts the
                    // title scrolling and clearing it stops it.
                    titleView.setSelected(true);
                } else {
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_out));
                    titleView.setSelected(false);
                }
            }

        }
    }

    public void onItemStateChanged(View view, int position, int state) {
        Log.d("tigLonk", "t" + state);
        // Only state values 2 and 5 trigger a selection; every other state is ignored.
        if (state == 2 || state == 5) {
            VodFragment   vodFragment    = (VodFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_vod");
            SeriesBrowseFragment seriesFragment = (SeriesBrowseFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_series");


            if (view.getId() == R.id.recycler_item_container) {
                // If both fragments are found, the VOD screen takes precedence and the series
                // branch is skipped.
                if (vodFragment != null){
                    Vod vod = vodFragment.getVodsFragment().getAdapter().selectVod(position);
                    ((BaseActivity) context).appState.setSelectedVod(vod);
                    // Refresh runs after appState is updated so the list redraws with the new
                    // selection.
                    vodFragment.refreshVods();
                } else if (seriesFragment != null){
                    Series series = seriesFragment.getSeriesesFragment().getAdapter().getSeries(position);
                    ((BaseActivity) context).appState.setSelectedSeries(series);
                    seriesFragment.refreshSeriesList();
                }

            }
        }
    }

}
