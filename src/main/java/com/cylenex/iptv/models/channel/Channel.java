/*
 * Carries one live channel as Jackson reads it: ten string properties in a fixed output order,
 * with null ones left out and unknown keys gathered into a map that is written back flat. Two
 * app-side values sit beside them and never touch JSON: a favourite flag, and the Android
 * visibility constant of its favourite marker. The marker starts as View.GONE, and nothing here
 * ties it to the flag, so the two are set separately.
 */
package com.cylenex.iptv.models.channel;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * A live channel. With a pid the stream is asked from the server, else link is played. audio is a
 * second audio track's link, epg the guide's id ("disabled" when there is none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "pid",
        "number",
        "name",
        "language",
        "category",
        "logo",
        "link",
        "audio",
        "epg"
})
public class Channel {
    @JsonProperty("id")
    private String id;
    @JsonProperty("pid")
    private String pid;
    @JsonProperty("number")
    private String number;
    @JsonProperty("name")
    private String name;
    @JsonProperty("language")
    private String language;
    @JsonProperty("category")
    private String category;
    @JsonProperty("logo")
    private String logo;
    @JsonProperty("link")
    private String link;
    @JsonProperty("audio")
    private String audio;
    @JsonProperty("epg")
    private String epg;
    // Fav and favVisibility are set by the app, not read from JSON.
    @JsonIgnore
    private boolean fav;
    // Holds one of View's visibility constants; it stays hidden until setFavVisibility changes it.
    @JsonIgnore
    private int favVisibility = View.GONE;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("audio")
    public String getAudio() {
        return audio;
    }

    @JsonProperty("category")
    public String getCategory() {
        return category;
    }

    @JsonProperty("epg")
    public String getEpg() {
        return epg;
    }

    public int getFavVisibility() {
        return favVisibility;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    @JsonProperty("logo")
    public String getLogo() {
        return logo;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("number")
    public String getNumber() {
        return number;
    }

    // Named getPId, but the annotation maps it to "pid" whatever the method name.
    @JsonProperty("pid")
    public String getPId() {
        return pid;
    }

    // True when the channel has a second audio track to play.
    public boolean hasMultiAudio() {
        // A null or empty audio both mean there is no second track.
        return audio != null && !audio.isEmpty();
    }

    public boolean isFav() {
        return fav;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    // Returns this channel, so the call can be chained or used inside an expression.
    public Channel setFavVisibility(int favVisibility) {
        this.favVisibility = favVisibility;
        return this;
    }
}
