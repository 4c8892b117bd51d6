/*
 * Holds one guide programme: start and stop times as public longs, and title and description as
 * maps from language code to text. The two ByLang getters share byLang, which looks up the
 * language chosen in AppSettings and falls back to English. getDuration formats both times with a
 * new formatter on every call.
 */
package com.cylenex.iptv.models.epg;

import android.content.Context;

import com.cylenex.iptv.data.AppSettings;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One programme of a channel's guide. start_ut and stop_ut are epoch ms; name and desc hold the
 * title and the description by language code ("en", "ar", ...). Serializable, since lists of it
 * travel in fragment arguments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "start_ut",
        "stop_ut",
        "name",
        "desc"
})
public class Epg implements Serializable {
    @JsonProperty("start_ut")
    public long start_ut;
    @JsonProperty("stop_ut")
    public long stop_ut;
    @JsonProperty("name")
    private HashMap<String, String> name = new HashMap<>();
    @JsonProperty("desc")
    private HashMap<String, String> desc = new HashMap<>();

    // The text in the EPG language of the settings, or the English one when it has none.
    private static String byLang(HashMap<String, String> texts, Context context) {
        // Returns null when neither the chosen language nor "en" has an entry.
        String text = texts.get(AppSettings.getEpgLanguage(context));
        return text != null ? text : texts.get("en");
    }

    public String getDescByLang(Context context) {
        return byLang(desc, context);
    }

    // The time span as "HH:mm - HH:mm" in local time.
    public String getDuration() {
        // A new SimpleDateFormat per call keeps calls independent, since that class is not
        // thread-safe. Locale.ENGLISH keeps the digits Latin whatever the device's locale, and the
        // default time zone decides the hours shown.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return format.format(new Date(start_ut)) + " - " + format.format(new Date(stop_ut));
    }

    public String getNameByLang(Context context) {
        return byLang(name, context);
    }
}
