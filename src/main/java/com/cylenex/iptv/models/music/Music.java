/*
 * Represents one music entry, with the shared media fields handled by the Media superclass. This
 * subclass adds a language read from JSON, plus client-side state kept out of JSON by @JsonIgnore:
 * a display number, a favourite flag and the favourite icon's visibility.
 */
package com.cylenex.iptv.models.music;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylenex.iptv.models.Media;

import java.util.HashMap;
import java.util.Map;

public class Music extends Media {
    @JsonProperty("language")
    private String language;
    @JsonIgnore
    private String number;
    @JsonIgnore
    private boolean fav;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();
    /**
     * Starts as View.GONE, so the favourite icon stays hidden until setFavVisibility is called.
     */
    @JsonIgnore
    private int favVisibility = View.GONE;

    public Music() {
    }

    public Music(String id, String name, String language, String picture, String link, String category) {
        super(id, name, picture, link, category);
        this.language = language;
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not a Music, including a plain Media, is unequal. Otherwise the
        // superclass comparison must pass and the languages must match, with two null languages
        // counting as equal.
        if (!(obj instanceof Music)) return false;
        Music music = (Music) obj;
        return super.equals(obj) && (language != null ? language.equals(music.language) : music.language == null);
    }

    public int getFavVisibility() {
        return favVisibility;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    public String getNumber() {
        return number;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    /**
     * Returns this so it can be chained with setNumber.
     */
    public Music setFavVisibility(int favVisibility) {
        this.favVisibility = favVisibility;
        return this;
    }

    @JsonProperty("language")
    public void setLanguage(String language) {
        this.language = language;
    }

    public Music setNumber(String number) {
        this.number = number;
        return this;
    }
}
