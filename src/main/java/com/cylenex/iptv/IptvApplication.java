/*
 * Application object that keeps itself and its context in static fields for global access. On
 * start it builds the ExoPlayer user agent, sets Roboto Regular as the default Calligraphy font
 * and initializes the DBFlow database. exitApp finishes the activities registered with addActivity
 * and then ends the process.
 */
package com.cylenex.iptv;

import android.app.Activity;
import android.content.Context;

import com.google.android.exoplayer2.util.Util;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class IptvApplication extends android.support.multidex.MultiDexApplication {
    protected String userAgent;
    private static Context appContext;
    private final long cacheTimeout = 20;
    private List<Activity> activities = new ArrayList();
    private static IptvApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static IptvApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void addActivity(Activity activity) {
        if (activity != null)
            activities.add(activity);
    }

    public void initDatabase() {
        FlowManager.init(this);
    }

    public boolean hasExtensions(){
        return "".equals("withExtensions");
    }

    /**
     * finish only asks each activity to close; System.exit(0) then ends the process at once,
     * before that closing completes.
     */
    public void exitApp(){
        for (Activity activity : activities) {
            if(activity != null) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        appContext = getApplicationContext();
        // ExoPlayer's helper combines the given name with app and platform details into one
        // user-agent string.
        userAgent = Util.getUserAgent(this, "IptvApplication");

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto/RobotoRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        initDatabase();

    }
}
