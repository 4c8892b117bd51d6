package com.cylenex.iptv.navigation;

import android.content.Context;
import android.util.Log;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.callbacks.ResultCallback;

/**
 * The context must be a BaseActivity, because every method casts it.
 */
public class MenuPresenter {
    private static volatile MenuPresenter instance;
    private Context context;
    private static Object lock = new Object();

    public MenuPresenter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field creates one instance. A call with another context
     * replaces it with one made with that context, so a recreated activity gets its own.
     */
    public static MenuPresenter getInstance(Context context) {
        MenuPresenter _instance = instance;
        if (_instance == null || _instance.context != context) {
            synchronized (lock) {
                _instance = instance;
                if (_instance == null || _instance.context != context) {
                    _instance = new MenuPresenter(context);
                    instance = _instance;
                }
            }
        }
        return _instance;
    }

    /**
     * Every callback method is empty, so the refresh result is not acted on here.
     */
    public void loadMenu() {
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

            }

        };
        ((BaseActivity) context).requestManager.setCallback(resultCallback);
        ((BaseActivity) context).requestManager.refreshContent();
    }

    /**
     * true adds the menu, false hides or adds it. setCurrentSection(1) runs in both cases. Any
     * exception is logged and dropped.
     */
    public void setMenuVisible(boolean v) {
        try {
            if (v) {
                ((BaseActivity) context).fragmentNavigator.addFragment("fragment_menu", R.id.frame_content);
            } else {
                ((BaseActivity) context).fragmentNavigator.hideOrAddFragment("fragment_menu", R.id.frame_content);
            }

            ((BaseActivity) context).appState.setCurrentSection(1);
        } catch (Exception e) {
            Log.i("tig", "Error==" + e);
        }
    }

}
