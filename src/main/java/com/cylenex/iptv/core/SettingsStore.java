/*
 * Wraps one encrypted SecurePreferences file, conf.xml, behind a lazily created shared instance,
 * and the first Context passed wins. initDefaults fills in keys that are absent, and the put
 * methods write through a single editor kept for the life of the instance. The get methods fall
 * back to 0 or an empty string when a key is missing.
 */
package com.cylenex.iptv.core;

import android.content.Context;

 public class SettingsStore {
	private static Object lock = new Object();
	private static volatile SettingsStore instance;
	private final String logTag = "SettingUtils";
	private Context context;
	private com.securepreferences.SecurePreferences prefs;
	/**
	 * Created once in the constructor and shared by putInt, putString, initDefaults and every
	 * caller of getEditor. Edits made through getEditor stay pending until one of those methods
	 * commits or applies.
	 */
	private com.securepreferences.SecurePreferences.Editor editor;

	public SettingsStore(Context context) {
		this.context = context;
		prefs = new com.securepreferences.SecurePreferences(this.context, "PREFS_PASSWORD_PLACEHOLDER", "conf.xml");
		editor = prefs.edit();
	}

	public static SettingsStore getInstance(Context context){
		SettingsStore result = instance;
		if(result == null){
			synchronized (lock){
				result = instance;
				if(result == null){
					instance = result = new SettingsStore(context);
				}
			}
		}
		return result;
	}
	/**
	 * A missing key reads as 0.
	 */
	public int getInt(String key){
		return this.prefs.getInt(key,0);
	}

	/**
	 * Only keys missing from the file are written, so values the user has already changed survive.
	 * Every pending put is saved by the single apply at the end, which writes to disk
	 * asynchronously.
	 */
	public void initDefaults() {
		if (!prefs.contains("open_from_last_watched_channel")) editor.putBoolean("open_from_last_watched_channel", true);
		if (!prefs.contains("open_from_channel_id")) editor.putString("open_from_channel_id","0000");
		if (!prefs.contains("last_watched_channel_id")) editor.putString("last_watched_channel_id","0000");
		if (!prefs.contains("SELECTED_CHANNEL_POSITION")) editor.putInt("SELECTED_CHANNEL_POSITION", 0);
		if (!prefs.contains("SELECTED_CHANNEL_Y_POSITION")) editor.putInt("SELECTED_CHANNEL_Y_POSITION", 0);
		if (!prefs.contains("SELECTED_CHANNEL_CATEGORY_POSITION")) editor.putInt("SELECTED_CHANNEL_CATEGORY_POSITION", 0);
		// Music
		if (!prefs.contains("open_from_last_listened_music")) editor.putBoolean("open_from_last_listened_music",true);
		if (!prefs.contains("open_from_music_id")) editor.putString("open_from_music_id","0000");
		if (!prefs.contains("last_listened_music_id")) editor.putString("last_listened_music_id","0000");
		if (!prefs.contains("SELECTED_MUSIC_POSITION")) editor.putInt("SELECTED_MUSIC_POSITION", 0);
		if (!prefs.contains("SELECTED_MUSIC_Y_POSITION")) editor.putInt("SELECTED_MUSIC_Y_POSITION", 0);
		if (!prefs.contains("SELECTED_MUSIC_CATEGORY_POSITION")) editor.putInt("SELECTED_MUSIC_CATEGORY_POSITION", 0);
		if (!prefs.contains("SELECTED_MUSIC_CATEGORY_Y_POSITION")) editor.putInt("SELECTED_MUSIC_CATEGORY_Y_POSITION", 0);
		if (!prefs.contains("last_listened_music_category")) editor.putString("last_listened_music_category", "");

		// Radio
		if (!prefs.contains("open_from_last_listened_radio")) editor.putBoolean("open_from_last_listened_radio",true);
		if (!prefs.contains("open_from_radio_id")) editor.putString("open_from_radio_id","0000");
		if (!prefs.contains("last_listened_radio_id")) editor.putString("last_listened_radio_id","0000");
		if (!prefs.contains("SELECTED_RADIO_POSITION")) editor.putInt("SELECTED_RADIO_POSITION", 0);
		if (!prefs.contains("SELECTED_RADIO_Y_POSITION")) editor.putInt("SELECTED_RADIO_Y_POSITION", 0);
		if (!prefs.contains("SELECTED_RADIO_CATEGORY_POSITION")) editor.putInt("SELECTED_RADIO_CATEGORY_POSITION", 0);
		if (!prefs.contains("SELECTED_RADIO_CATEGORY_Y_POSITION")) editor.putInt("SELECTED_RADIO_CATEGORY_Y_POSITION", 0);
		if (!prefs.contains("TEMP_POSITION")) editor.putInt("TEMP_POSITION", 0);
		if (!prefs.contains("child_lock")) editor.putBoolean("child_lock",true);
		if (!prefs.contains("grid_size")) editor.putString("grid_size","5");
		if (!prefs.contains("pin_code")) editor.putString("pin_code", "0000");
		if (!prefs.contains("last_unlocked_channel_id")) editor.putInt("last_unlocked_channel_id", 0);

		// subscription
		if (!prefs.contains("subscripton_status")) editor.putBoolean("subscripton_status", false);
		if (!prefs.contains("code")) editor.putString("code", "");

		editor.apply();
	}

	/**
	 * commit writes synchronously before returning, so the value is on disk when this method ends.
	 */
	public void putInt(String key,int value){
		editor.putInt(key,value);
		editor.commit();
		this.getInt(key);
	}

	/**
	 * Also commits synchronously, and any other edits left pending on the shared editor are saved
	 * along with this one.
	 */
	public void putString(String key,String value){

		editor.putString(key,value);
		editor.commit();
		editor.apply();

	}

	public com.securepreferences.SecurePreferences getPrefs() {
		return prefs;
	}
 /**
  * A missing key reads as an empty string, the same value initDefaults stores for
  * last_listened_music_category and code.
  */
 public String getString(String key){
	return this.prefs.getString(key,"");
 }

 public String getCode(){
	return this.prefs.getString("code","");
 }

	public com.securepreferences.SecurePreferences.Editor getEditor() {
		return editor;
	}

	/**
	 * Removes every key, including the defaults. Until initDefaults runs again, getInt returns 0
	 * and getString returns an empty string for all of them.
	 */
	public void clearAll(){
		prefs.edit().clear().commit();
		prefs.edit().clear().apply();
	}
}
