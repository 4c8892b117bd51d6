/*
 * Base for the app's activities. onCreate makes the window fullscreen, inflates the subclass
 * layout from getLayoutId, binds views, and fills the public helper fields that presenters reach
 * by casting their context. It then registers the activity in a static list and calls setupViews.
 * onDestroy undoes this: it drops the activity from the list, disposes tracked requests, and ends
 * the process once no registered activity remains. Request disposables live in a static map keyed
 * by name, shared by all activities.
 */
package com.cylenex.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.cylenex.iptv.api.RequestManager;
import com.cylenex.iptv.core.AppState;
import com.cylenex.iptv.core.FontManager;
import com.cylenex.iptv.core.FragmentHost;
import com.cylenex.iptv.core.NotificationHelper;
import com.cylenex.iptv.core.PlaybackHelper;
import com.cylenex.iptv.core.PopupHelper;
import com.cylenex.iptv.core.RecordDatabase;
import com.cylenex.iptv.core.RecordDownloader;
import com.cylenex.iptv.core.SettingsStore;
import com.cylenex.iptv.callbacks.ViewEventListener;
import com.cylenex.iptv.models.shared.SharedObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements RecordDownloader.RecordListener, ViewEventListener {
    /**
     * Shared by every instance: onCreate adds each activity and onDestroy removes it, and
     * onDestroy kills the process only when this list is empty.
     */
    public static ArrayList<BaseActivity> activities = new ArrayList<>();
    /**
     * Static, so a request tracked here outlives the activity that started it; each key holds one
     * Disposable.
     */
    public static HashMap<String, io.reactivex.disposables.Disposable> disposables = new HashMap<>();
    public Activity activity;
    public IptvApplication app;
    public Handler handler;
    public AppState appState;
    public FragmentHost fragmentNavigator;
    public RequestManager requestManager;
    public PlaybackHelper playbackHelper;
    public SettingsStore lifecycleHelper;
    public PopupHelper popupHelper;
    public SharedObject sharedObject;
    public FontManager fontManager;
    protected NotificationHelper notificationHelper;
    protected RecordDatabase recordDatabase;

    /**
     * Disposes the request under key if it is still live, then removes the key even when its value
     * is null or already disposed. A key not in the map does nothing.
     */
    public static void disposeRequest(String key) {
        if (disposables.containsKey(key)) {
            io.reactivex.disposables.Disposable disposable = disposables.get(key);
            if (disposable != null && !disposable.isDisposed()) {
                System.out.println("alex disposed: " + key);
                disposable.dispose();
            }
            disposables.remove(key);
            System.out.println("alex mDisposableList: " + disposables);
        }
    }

    public static boolean isTelevision(Context context) {
        // uiMode packs the type and night bits together; masking with UI_MODE_TYPE_MASK keeps only
        // the type, so the comparison ignores night mode.
        int uiModeType = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_TYPE_MASK;
        return uiModeType == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Runs from every onDestroy, and the map is static, so it also ends requests started by other
     * activities that are still alive.
     */
    private void disposeAll() {
        if (disposables.size() > 0) {

            Iterator<Map.Entry<String, io.reactivex.disposables.Disposable>> iterator = disposables.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, io.reactivex.disposables.Disposable> entry = iterator.next();

                String key = entry.getKey();
                io.reactivex.disposables.Disposable disposable = entry.getValue();

                // Only live disposables are disposed and removed; null or already disposed entries
                // stay in the map. Removing through the iterator avoids a
                // ConcurrentModificationException during the loop.
                if (disposable != null && !disposable.isDisposed()) {
                    System.out.println("alex disposed: " + key);
                    disposable.dispose();
                    iterator.remove();
                }
            }

        }

    }

    /**
     * Appends and returns the shared list itself, not a copy; adding the same activity twice keeps
     * two entries.
     */
    public ArrayList<BaseActivity> addActivity(BaseActivity activity) {
        if (activities != null)
            activities.add(activity);
        return activities;
    }

    protected abstract void setupViews();

    /**
     * Calls finish in both branches and returns true only when the activity was in the list and
     * was removed.
     */
    public boolean removeActivity(Activity activity) {
        if (activities != null && activities.contains(activity)) {
            boolean ret = activities.remove(activity);
            activity.finish();
            return ret;
        } else
            activity.finish();
        return false;

    }

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutId());
        // Needs setContentView first, since the bound views are looked up in the inflated layout.
        ButterKnife.bind(this);

        app = (IptvApplication) getApplicationContext();
        activity = this;
        handler = new Handler();
        sharedObject = SharedObject.getInstance(this);
        requestManager = RequestManager.getInstance(this);
        lifecycleHelper = new SettingsStore(this);
        fragmentNavigator = FragmentHost.getInstance(this);
        fontManager = FontManager.getInstance(this);
        appState = AppState.getInstance();
        playbackHelper = PlaybackHelper.getInstance(this);
        popupHelper = PopupHelper.getInstance(this);
        // Runs on every activity creation, after the store is built and before setupViews can read
        // settings.
        this.lifecycleHelper.initDefaults();
        this.notificationHelper = new NotificationHelper(this);
        this.recordDatabase = new RecordDatabase(this);
        // Passes this activity as both Context and RecordListener, so download events come back to
        // the subclass.
        RecordDownloader.init(this, this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // density 2.0 gives 320 dpi. The int density truncates, so 1.5 gives 1.
        int densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
        int density = (int) metrics.density;

        System.out.println("density 0: " + getResources().getDisplayMetrics().toString());
        System.out.println("density 1: " + getWindowManager().getDefaultDisplay().toString());
        System.out.println("densityDpi: " + densityDpi);
        System.out.println("density: " + density);
        System.out.println("metrics: " + metrics);

        // setupViews runs last, so subclasses find every helper field set and the activity already
        // in the shared list.
        addActivity(this);

        setupViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before the emptiness check below, so this activity no longer counts.
        removeActivity(this);
        disposeAll();

        // Ends the whole app process when the last BaseActivity goes for good, not when it is
        // recreated for a configuration change or another one stays.
        if (activities.isEmpty() && !isChangingConfigurations()) {
            NotificationHelper.cancelAllNotifications(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
