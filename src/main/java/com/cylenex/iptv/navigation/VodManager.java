package com.cylenex.iptv.navigation;

import android.content.Context;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.fragments.VodDetailFragment;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.models.vod.Vod;

import java.util.List;

/**
 * Routes VOD requests through the hosting activity. The stored context is cast to BaseActivity on
 * every call, so it must be one.
 */
public class VodManager {
    private static volatile VodManager instance;
    private static Object LOCK = new Object();
    private Context context;

    /**
     * Double-checked locking: the volatile field stops other threads from seeing a half-built
     * instance. A call with another context replaces it with one made with that context, so a
     * recreated activity gets its own.
     */
    public static VodManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            synchronized (LOCK) {
                if (instance == null || instance.context != context) {
                    instance = new VodManager(context);
                }
            }
        }
        return instance;
    }

    public VodManager(Context context) {
        this.context = context;
    }

    /**
     * Each load installs its own callback on the shared request manager and replaces the previous
     * one, so an earlier load no longer reports here. Section 2 is set before the request goes out.
     */
    public void showVodList() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            // Each item received links the VODs to their languages' categories, as the series
            // list does; the VOD screen is shown only after the whole list completes.
            @Override
            public void onNext(Object o) {
                ((BaseActivity)context).playbackHelper.linkVodCategories();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                ((BaseActivity)context).fragmentNavigator.addFragment("fragment_vod", R.id.frame_content);
            }

        };
        ((BaseActivity)context).appState.setCurrentSection(2);
        ((BaseActivity)context).requestManager.setCallback(resultCallback);
        ((BaseActivity)context).requestManager.loadVodList();
    }

    public void loadVodDetail(final Vod vod) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object o) {
                VodDetailFragment fragment = (VodDetailFragment) ((BaseActivity)context).
                        fragmentNavigator.findFragment("fragment_vod_detail");
                // The subtitles are applied only if the detail screen is already attached and the
                // result is a List. Otherwise the result is dropped.
                if (fragment != null && o instanceof List) {
                    fragment.setSubtitles((List) o);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        ((BaseActivity)context).appState.setCurrentSection(2);
        ((BaseActivity)context).requestManager.setCallback(resultCallback);
        ((BaseActivity)context).requestManager.loadSubtitles(vod);
    }

    public void showVodDetail(Vod vod, int position) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            // The detail screen opens on the first result, not on completion.
            @Override
            public void onNext(Object o) {
                ((BaseActivity)context).fragmentNavigator.addFragment("fragment_vod_detail", R.id.frame_content);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        ((BaseActivity)context).appState.setCurrentSection(2);
        ((BaseActivity)context).requestManager.setCallback(resultCallback);
        ((BaseActivity)context).requestManager.loadVodDetail(vod, position);
    }
}
