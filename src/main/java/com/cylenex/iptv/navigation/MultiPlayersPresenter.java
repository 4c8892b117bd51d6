/*
 * Shows the multi-player screen after loadMultiChannels completes on the RequestManager of the
 * BaseActivity it holds. getInstance keeps one presenter and replaces it when called with a
 * different context.
 */
package com.cylenex.iptv.navigation;

import android.content.Context;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.callbacks.ResultCallback;

public class MultiPlayersPresenter {
    private static volatile MultiPlayersPresenter instance;
    private Context context;
    private static Object lock = new Object();

    public MultiPlayersPresenter(Context context) {
        this.context = context;
    }

    /**
     * One instance is kept. A call with another context replaces it with one made with that context,
     * so a recreated activity gets its own.
     */
    public static MultiPlayersPresenter getInstance(Context context) {
        MultiPlayersPresenter _instance = instance;
        if (_instance == null || _instance.context != context) {
            synchronized (lock) {
                _instance = instance;
                if (_instance == null || _instance.context != context) {
                    _instance = new MultiPlayersPresenter(context);
                    instance = _instance;
                }
            }
        }
        return _instance;
    }

    /**
     * Unlike the other section presenters, this one sets no current section. The fragment appears
     * only on completion, so a failed load leaves it unshown.
     */
    public void showMultiPlayers() {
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
                ((BaseActivity) context).fragmentNavigator.addFragment("TAG_FRAGMENT_MULTI_PLAYERS", R.id.frame_content);
            }
        };
        ((BaseActivity) context).requestManager.setCallback(resultCallback);
        ((BaseActivity) context).requestManager.loadMultiChannels();
    }


}
