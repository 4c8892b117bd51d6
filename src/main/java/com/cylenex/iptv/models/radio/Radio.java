/*
 * Represents one radio station read from JSON by Jackson: the six listed keys map to fields, and
 * the any-setter stores keys that match none of them in a map. The favourite flag, display number
 * and favourite-icon visibility are client-side values marked @JsonIgnore, so they never travel in
 * JSON. Equality and hashing use only id, name, language and category, so stations are matched on
 * those fields and not on stream link or artwork.
 */
package com.cylenex.iptv.models.radio;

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

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "language",
        "category",
        "picture",
        "link"
})
public class Radio {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("language")
    private String language;
    @JsonProperty("category")
    private String category;
    @JsonProperty("picture")
    private String picture;
    @JsonProperty("link")
    private String link;
    @JsonIgnore
    private boolean fav;
    @JsonIgnore
    private String number;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();
    // Defaults to View.GONE, so the favourite icon is hidden until setFavVisibility is called.
    @JsonIgnore
    private int favVisibility = View.GONE;

    public Radio() {
    }

    public Radio(String id, String name, String language, String category, String picture, String link) {
        this.id = id;
        this.name = name;
        this.language = language;
        this.category = category;
        this.picture = picture;
        this.link = link;
    }

    @Override
    public boolean equals(Object obj) {
        // id and name are dereferenced directly, so both must be non-null on this object, while
        // language and category are compared null-safely. picture, link, fav and number are not
        // compared, so two stations that differ only in link are equal.
        if (this == obj) return true;
        if (!(obj instanceof Radio)) return false;
        Radio radio = (Radio) obj;
        if (!id.equals(radio.id)) return false;
        if (!name.equals(radio.name)) return false;
        if (language != null ? !language.equals(radio.language) : radio.language != null) return false;
        return category != null ? category.equals(radio.category) : radio.category == null;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("category")
    public String getCategory() {
        return category;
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

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @JsonProperty("picture")
    public String getPicture() {
        return picture;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the multiplier 31, so equal stations hash
        // alike. A null language or category adds 0, and a null id or name throws
        // NullPointerException. Example: with language and category null, the result is
        // 29791*id.hashCode() + 961*name.hashCode(), wrapping on int overflow.
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        return result;
    }

    public boolean isFav() {
        return fav;
    }

    // Jackson calls this for each key that has no matching property; a repeated key keeps only its
    // last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("category")
    public void setCategory(String category) {
        this.category = category;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    // Returns this so a caller can chain it with setNumber when preparing an item for display.
    public Radio setFavVisibility(int favVisibility) {
        this.favVisibility = favVisibility;
        return this;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("language")
    public void setLanguage(String language) {
        this.language = language;
    }

    @JsonProperty("link")
    public void setLink(String link) {
        this.link = link;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public Radio setNumber(String number) {
        this.number = number;
        return this;
    }

    @JsonProperty("picture")
    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public String toString() {
        // Lists the JSON-backed fields and the extra map, but not the favourite flag, number or
        // visibility.
        return "Radio{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", language='" + language + '\'' +
                ", category='" + category + '\'' +
                ", picture='" + picture + '\'' +
                ", link='" + link + '\'' +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
