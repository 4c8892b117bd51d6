/*
 * Opens the home section by chaining two requests on the RequestManager of the BaseActivity it
 * holds: popcorn channels first, then the channel list. When the channels arrive, onNext restores
 * the last channel and removes the loading fragment, and onComplete adds the TV fragment.
 * getInstance keeps one presenter per context, so both callbacks reach the activity that asked.
 */
package com.cylenex.iptv.navigation;

import android.content.Context;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.callbacks.ResultCallback;

public class HomePresenter {
    private static volatile HomePresenter instance;
    private Context context;
    private static Object lock = new Object();


    public HomePresenter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field. A call with another context replaces the kept
     * instance with one made with it, so a recreated activity gets its own.
     */
    public static HomePresenter getInstance(Context context) {
        HomePresenter _instance = instance;
        if (_instance == null || _instance.context != context) {
            synchronized (lock) {
                _instance = instance;
                if (_instance == null || _instance.context != context) {
                    _instance = new HomePresenter(context);
                    instance = _instance;
                }
            }
        }
        return _instance;
    }

    private ResultCallback tvCallback = new ResultCallback() {
        @Override public void onStart() {}
        // Runs on each emitted item, before onComplete adds the TV fragment.
        @Override public void onNext(Object data) {

            ((BaseActivity) context).playbackHelper.restoreLastChannel();
            ((BaseActivity) context).fragmentNavigator.removeFragment("fragment_loading");


        }
        @Override public void onError(Throwable e) {}
        @Override public void onComplete() {
            ((BaseActivity) context).fragmentNavigator.addFragment("fragment_tv", R.id.frame_content);
        }

    };

    // Once the first request completes, the channel list is requested with tvCallback
    private ResultCallback homeCallback = new ResultCallback() {
        @Override public void onStart() {}
        @Override public void onNext(Object data) {}
        @Override public void onError(Throwable e) {}
        @Override public void onComplete() {
            ((BaseActivity) context).requestManager.setCallback(tvCallback);
            ((BaseActivity) context).requestManager.loadChannels();

        }
    };

    /**
     * Marks section 1 before any request starts. Both callbacks are set before
     * loadPopcornChannels, and homeCallback is set last.
     */
    public void showHome() {

        ((BaseActivity) context).appState.setCurrentSection(1);

        ((BaseActivity) context).requestManager.setCallback(tvCallback);
        ((BaseActivity) context).requestManager.setCallback(homeCallback);
        ((BaseActivity) context).requestManager.loadPopcornChannels();
    }


}
