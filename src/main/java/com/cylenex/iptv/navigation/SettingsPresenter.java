/*
 * Handles the settings section through the BaseActivity it holds. showSettings opens the fragment
 * without a request. saveSettings reruns the login check and refreshes the shown account info.
 * checkForUpdates loads update info and lets the settings fragment react to it. Results reach the
 * fragment only while it can be found by the fragment_settings tag.
 */
package com.cylenex.iptv.navigation;

import android.content.Context;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.fragments.SettingsFragment;
import com.cylenex.iptv.callbacks.ResultCallback;

public class SettingsPresenter {
    private static volatile SettingsPresenter instance;
    private Context context;
    private static Object lock = new Object();

    public SettingsPresenter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field. A call with another context replaces the kept
     * instance with one made with it, so a recreated activity gets its own.
     */
    public static SettingsPresenter getInstance(Context context) {
        SettingsPresenter _instance = instance;
        if (_instance == null || _instance.context != context) {
            synchronized (lock) {
                _instance = instance;
                if (_instance == null || _instance.context != context) {
                    _instance = new SettingsPresenter(context);
                    instance = _instance;
                }
            }
        }
        return _instance;
    }

    /**
     * No request is made, so the fragment appears at once, followed by setCurrentSection(6).
     */
    public void showSettings() {
        ((BaseActivity) context).fragmentNavigator.addFragment("fragment_settings", R.id.frame_content);
        ((BaseActivity) context).appState.setCurrentSection(6);
    }

    /**
     * The callback goes straight to checkLogin instead of through setCallback. Account info
     * is refreshed only while the settings fragment exists.
     */
    public void saveSettings(boolean onlyDns) {
        // The second argument to checkLogin is always true here; only onlyDns varies by caller.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Object data) {
                // A null lookup means the settings screen is not present, and the result is
                // dropped.
                SettingsFragment settingsFragment = (SettingsFragment) ((BaseActivity) context).fragmentNavigator.findFragment("fragment_settings");
                if(settingsFragment != null) {
                    settingsFragment.showAccountInfo();
                }
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {}

        };

        ((BaseActivity) context).requestManager.
                checkLogin(onlyDns,true, resultCallback);
    }

    public void checkForUpdates(boolean force) {
        // R.id.frame_check_update goes to loadUpdateInfo as a view id; the fragment's
        // checkForUpdate runs on each result.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Object data) {
                SettingsFragment settingsFragment = (SettingsFragment) ((BaseActivity) context).fragmentNavigator.findFragment("fragment_settings");
                if(settingsFragment != null) {
                    settingsFragment.checkForUpdate();
                }
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {}

        };

        ((BaseActivity) context).requestManager.
                setCallback(resultCallback);

        ((BaseActivity) context).requestManager.loadUpdateInfo(R.id.frame_check_update);

    }

}
