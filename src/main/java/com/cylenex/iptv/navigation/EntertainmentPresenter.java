/*
 * Opens the entertainment section. showEntertainment marks section 7 as current, points the shared
 * RequestManager at a new callback and starts the load. The fragment is added only when the load
 * completes, so an error leaves the screen unchanged. The context must be a BaseActivity, because
 * every call casts it.
 */
package com.cylenex.iptv.navigation;

import android.content.Context;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.callbacks.ResultCallback;

public class EntertainmentPresenter {
    private Context context;
    private static Object lock = new Object();

    public EntertainmentPresenter(Context context) {
        this.context = context;
    }

    public void showEntertainment() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object data) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                ((BaseActivity) context).fragmentNavigator.addFragment("TAG_FRAGMENT_ENTERAINMENT", R.id.frame_content);
            }
        };
        ((BaseActivity) context).appState.setCurrentSection(7);
        ((BaseActivity) context).requestManager.setCallback(resultCallback);
        ((BaseActivity) context).requestManager.loadEntertainment();
    }


}
