/*
 * Drives the series section through the RequestManager of the BaseActivity it holds.
 * showSeriesList loads all series and opens the list. showSeriesDetail loads one series and opens
 * its detail fragment. loadSeriesDetail fetches subtitles, and on each result also starts
 * loadSeriesEpisodes, whose seasons go to the detail fragment. Results for the detail screen are
 * dropped when that fragment cannot be found by its tag, and every method marks section 5 as
 * current first.
 */
package com.cylenex.iptv.navigation;

import android.content.Context;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.fragments.SeriesDetailFragment;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.models.Series.Series;

import java.util.List;

public class SeriesPresenter {
    private static volatile SeriesPresenter instance;
    private Context context;
    private static Object lock = new Object();

    public SeriesPresenter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field. A call with another context replaces the kept
     * instance with one made with it, so a recreated activity gets its own.
     */
    public static SeriesPresenter getInstance(Context context) {
        SeriesPresenter _instance = instance;
        if (_instance == null || _instance.context != context) {
            synchronized (lock) {
                _instance = instance;
                if (_instance == null || _instance.context != context) {
                    _instance = new SeriesPresenter(context);
                    instance = _instance;
                }
            }
        }
        return _instance;
    }

    /**
     * Categories are linked on each onNext, and the list fragment is added on completion.
     * setCurrentSection(5) runs first, as in every series path here.
     */
    public void showSeriesList() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object data) {

                ((BaseActivity) context).playbackHelper.linkSeriesCategories();

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                ((BaseActivity) context).fragmentNavigator.addFragment("fragment_series", R.id.frame_content);
            }
        };
        ((BaseActivity) context).appState.setCurrentSection(5);
        ((BaseActivity) context).requestManager.setCallback(resultCallback);
        ((BaseActivity) context).requestManager.loadSerieses();
    }

    /**
     * Expects the detail fragment to exist already. onNext starts the episode request before
     * handing over the subtitles.
     */
    public void loadSeriesDetail(final Series series) {

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object data) {
                // Starts the episode request from inside this callback, so a new callback is set
                // on the shared RequestManager before this request's onComplete has run.
                loadSeriesEpisodes(series);

                SeriesDetailFragment seriesDetailFragment = (SeriesDetailFragment) ((BaseActivity) context).fragmentNavigator.findFragment("fragment_series_detail");

                // instanceof List<?> only checks that data is a list; element types are not
                // checked, so the raw cast passes on whatever the request emitted.
                if (seriesDetailFragment!=null && data instanceof List<?>) {
                    seriesDetailFragment.populateSubtitles((List) data);
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

        };
        ((BaseActivity) context).appState.setCurrentSection(5);
        ((BaseActivity) context).requestManager.setCallback(resultCallback);
        ((BaseActivity) context).requestManager.loadSeriesSubtitles(series);

    }

    /**
     * position goes to loadSeriesDetail unchanged. The fragment is added in onNext, so each
     * emitted item calls addFragment again.
     */
    public void showSeriesDetail(final Series series, final int position) {

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object data) {

                ((BaseActivity) context).fragmentNavigator.addFragment("fragment_series_detail", R.id.frame_content);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

        };

        ((BaseActivity) context).appState.setCurrentSection(5);
        ((BaseActivity) context).requestManager.setCallback(resultCallback);
        ((BaseActivity) context).requestManager.loadSeriesDetail(series, position);
    }

    public void loadSeriesEpisodes(final Series series) {

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object data) {

                // Returns null when the detail fragment has not been added, and the seasons are
                // then discarded.
                SeriesDetailFragment seriesDetailFragment = (SeriesDetailFragment) ((BaseActivity) context).fragmentNavigator.findFragment("fragment_series_detail");

                if (seriesDetailFragment != null) {
                    if (data instanceof List<?>) {
                        seriesDetailFragment.populateSeasons((List) data);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

        };
        ((BaseActivity) context).appState.setCurrentSection(5);
        ((BaseActivity) context).requestManager.setCallback(resultCallback);
        ((BaseActivity) context).requestManager.loadSeriesEpisodes(series);
    }

}
