/*
 * Stores and reads the app's user settings as static helpers over one private SharedPreferences
 * file. Each setter opens an editor, puts one or two keys and commits, and each getter reads one
 * key with a fallback. The fallbacks are literals, the device locale or boolean resources, so a
 * value that was never written reads as its fallback. A setter and its getter are linked only by
 * sharing a key string. isPopcornAllowed and logout also reach into the calling BaseActivity, so
 * they need an activity as context.
 */
package com.cylenex.iptv.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.util.Log;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.SettingsStore;
import com.cylenex.iptv.helper.SharedPrefsHelper;

import java.util.Locale;

/**
 * Reads and writes the app's stored preferences.
 *
 */
public class AppSettings {
    /**
     * Key for the login flag, shared by setLoggedIn and isLoggedIn; changing it in one place only
     * would make the flag always read false.
     */
    private static String isLoginKey = "IS_LOGIN";
    /**
     * Key for start-on-boot; when it is absent, isStartOnBoot falls back to the start_on_boot
     * boolean resource.
     */
    private static String startAppOnBootKey = "START_APP_ON_BOOT";
    /**
     * Key for the last chosen channel category; getSelectedCategory returns an empty string when
     * none has been saved.
     */
    private static String selectedCategoryKey = "CHANNEL_CATEGORY_SELECTED";

    /**
     * Every setting lives in the one "examination" file opened with MODE_PRIVATE.
     * Renaming the file or any key string leaves earlier saved values unread.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("examination", Context.MODE_PRIVATE);
    }





    public static float getTranslateSize(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Falls back to 18 when no size has been saved; setTranslateSize writes the same
        // "translateSize" key.
        return preferences.getFloat("translateSize", 18);
    }

    public static void setAppBackground(Activity activity, String app_background) {
        SharedPreferences preferences = getPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("APP_BACKGROUND", app_background);
        // commit blocks until the write reaches storage, as in every setter here, so a caller on
        // the main thread waits for the disk.
        editor.commit();
    }

    public static void setTranslateSize(Context context, float size) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("translateSize", size);
        editor.commit();
    }


    public static void setTranslateColor(Context context, int color) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("translateColor", color);
        editor.commit();
    }

    public static void setEpgLanguage(Context context, String language) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("epgLanguageKey", language);
        editor.commit();
    }

    /**
     * Field and direction go through one editor and one commit, so they are saved together;
     * setSortBy(ctx, "Name", false) makes getSortOrder return ("Name", false).
     */
    public static void setSortBy(Context context, String key, boolean value) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SORT_BY", key);
        editor.putBoolean("SORT_BY_REVERS", value);
        editor.commit();
    }
    public static void setPopcorn(Context context, boolean popcorn) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("popcorn", popcorn);
        editor.commit();
    }

    public static int getTranslateColor(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The default is the ARGB int for opaque white, used until setTranslateColor stores a
        // colour.
        return preferences.getInt("translateColor", 0xFFFFFFFF);
    }

    /**
     * Stored as a float and read back by getAudioExo, which falls back to 1.0f.
     */
    public static void setAudioExo(Context context, float audio) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("AUDIO_EXO", audio);
        editor.commit();
    }

    public static void setTranslateBackgroundColor(Context context, int color) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("TRANSLATE_BACKGROUND_COLOR", color);
        editor.commit();
    }

    public static void setInfoLanguage(Context context, String language) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("infoLanguageKey", language);
        editor.commit();
    }

    public static void setLockApp(Context context, boolean locked) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lockApp", locked);
        editor.commit();
    }


    public static int getTranslateBackgroundColor(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The default is parsed from the ARGB string on every call and has alpha 0x22, a mostly
        // transparent black.
        return preferences.getInt("TRANSLATE_BACKGROUND_COLOR", Color.parseColor("#22000000"));
    }


    public static void setPassword(Context context, String pass) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pwd", pass);
        editor.commit();
    }


    public static void setFirstOpen(Context context, boolean status) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_FIRST_OPEN", status);
        editor.commit();
    }

    public static String getEpgLanguage(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Falls back to the current system language code, such as "en" for an English locale, so
        // the default follows the device until a value is saved.
        return preferences.getString("epgLanguageKey", Locale.getDefault().getLanguage());
    }

    public static void setSelectedCategory(Context context, String categoryName) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(selectedCategoryKey, categoryName);
        editor.commit();
    }

    public static void setLoggedIn(Context context, boolean logIn) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(isLoginKey, logIn);
        editor.commit();
    }

    public static String getInfoLanguage(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Same fallback as getEpgLanguage, but under its own key, so the two languages can differ.
        return preferences.getString("infoLanguageKey", Locale.getDefault().getLanguage());
    }

    public static void setStartOnBoot(Context context, boolean status) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(startAppOnBootKey, status);
        editor.commit();
    }


    public static Pair<String, Boolean> getSortOrder(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // With nothing stored, the pair defaults to ("Date", true).
        String key = preferences.getString("SORT_BY", "Date");
        boolean value = preferences.getBoolean("SORT_BY_REVERS", true);
        return new Pair<>(key, value);
    }

    public static void setAutoAppBackground(Context context, boolean auto) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_AUTO_APP_BACKGROUND_TRUE", auto);
        editor.commit();
    }
    public static void setAutoLiveBackground(Context context, boolean auto) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_AUTO_LIVE_BACKGROUND_TRUE", auto);
        editor.commit();
    }

    public static boolean isPopcornAllowed(Context context) {
        // && short-circuits, so the BaseActivity cast runs only when the local flag is true; if
        // the context is then not a BaseActivity, the cast throws ClassCastException. If the flag
        // is true but the login disallows popcorn, the result is false.
        return getPreferences(context).getBoolean("popcorn", false) && ((BaseActivity) context).sharedObject.getLogin().isPopcornAllow();
    }

    public static void setYoutubeDefaultPlayer(Context context, boolean status) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("YOUTUBE_IS_DEFFAULT_PLAYER", status);
        editor.commit();
    }
    public static boolean isPopcorn(Context context) {
        return getPreferences(context).getBoolean("popcorn", false);
    }

    public static boolean isAutoAppBackground(Context context) {
        // When nothing is stored, the default comes from the app_background boolean resource.
        return getPreferences(context).getBoolean("IS_AUTO_APP_BACKGROUND_TRUE", context.getResources().getBoolean(R.bool.app_background));
    }
    public static boolean isAutoLiveBackground(Context context) {
        // When nothing is stored, the default comes from the live_background boolean resource.
        return getPreferences(context).getBoolean("IS_AUTO_LIVE_BACKGROUND_TRUE", context.getResources().getBoolean(R.bool.live_background));
    }
    public static String getAppBackground(Context context) {

        // Returns this fixed string whenever APP_BACKGROUND is unset, including right after logout
        // clears the file.
        return getPreferences(context).getString("APP_BACKGROUND", "2131230996");
    }

    public static boolean isLockApp(Context context) {
        return getPreferences(context).getBoolean("lockApp", false);
    }


    public static String getPassword(Context context) {
        // Returns an empty string when no password has been set, so callers see "" for unset.
        return getPreferences(context).getString("pwd", "");
    }

    /**
     * Clears SharedPrefsHelper, this preferences file and SettingsStore, then writes the
     * defaults back through the activity's lifecycleHelper. The context must be a BaseActivity.
     */
    public static void logout(Context context) {
        // init runs before clearAll, so the helper has a context before it is cleared.
        SharedPrefsHelper.init(context);
        SharedPrefsHelper.clearAll();


        SharedPreferences preferences = getPreferences(context);
        // Clearing this file makes every getter here return its fallback on the next read, for
        // example isFirstOpen true and isLockApp false.
        preferences.edit().clear().commit();
        preferences.edit().clear().apply();
        // apply writes asynchronously, so this store's clear may not have reached disk when
        // initDefaults runs; the in-memory state is already cleared.
        SettingsStore.getInstance(context).getEditor().clear().apply();
        ((BaseActivity) context).lifecycleHelper.initDefaults();
    }

    public static boolean isFirstOpen(Context context) {
        // Reads true until setFirstOpen(false) is saved, and reads true again after logout.
        return getPreferences(context).getBoolean("IS_FIRST_OPEN", true);
    }

    public static boolean isLoggedIn(Context context) {
        // Reads false whenever no value is stored, including right after logout clears this file.
        return getPreferences(context).getBoolean(isLoginKey, false);
    }

    public static boolean isStartOnBoot(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The default is read from resources on each call, so it is used only while no explicit
        // choice is stored.
        boolean startOnBootDefault = context.getResources().getBoolean(R.bool.start_on_boot);
        return preferences.getBoolean(startAppOnBootKey, startOnBootDefault);
    }

    public static float getAudioExo(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getFloat("AUDIO_EXO", 1.0f);
    }

    public static String getSelectedCategory(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns an empty string until setSelectedCategory saves a name.
        return preferences.getString(selectedCategoryKey, "");
    }

    public static boolean isYoutubeDefaultPlayer(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The resource default is logged on every call, whether or not a stored value overrides
        // it.
        boolean youtubeDefault = context.getResources().getBoolean(R.bool.youtube_is_deffault_player);
        Log.d("DEFFAULT", youtubeDefault + "");
        return preferences.getBoolean("YOUTUBE_IS_DEFFAULT_PLAYER", youtubeDefault);
    }
}
