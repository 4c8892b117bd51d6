/*
 * Holds one catalogue entry that Jackson reads from and writes to JSON: the nine listed keys map
 * to string fields, while any other key is kept in additionalProperties and written back out. The
 * favourite flag, its visibility and number live in memory only. Videos filters and sorts lists of
 * these entries.
 */
package com.cylenex.iptv.models.video;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "name", "genre", "audio", "category","year", "date","age", "picture"})
public class Video {

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("genre")
    private String genre;

    @JsonProperty("audio")
    private String audio;

    @JsonProperty("category")
    private String category;

    @JsonProperty("year")
    private String year;
    // Videos.filterBy parses this as a whole number and multiplies it by 1000 before comparing it
    // with the time filter; null or non-numeric text counts as 0.
    @JsonProperty("date")
    private String date;
    @JsonProperty("age")
    private String age;
    @JsonProperty("picture")
    private String picture;
    // Lives only in memory; the "FAVORIT" category in Videos.filterBy keeps just the entries with
    // this flag set.
    @JsonIgnore
    private boolean fav;
    // Holds an Android View visibility value, starting at GONE; setFav does not change it.
    @JsonIgnore
    private int favVisibility = View.GONE;
    // Created here, so it is never null; it gains one entry per JSON key not mapped to a field.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    @JsonIgnore
    private String number;
    String linkLogin = "login.php";
    // Returns the live map, not a copy, so changes made through it show in this entry and in its
    // JSON output.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("age")
    public String getAge() {
        return age;
    }

    @JsonProperty("audio")
    public String getAudio() {
        return audio;
    }

    @JsonProperty("category")
    public String getCategory() {
        return category;
    }

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    public int getFavVisibility() {
        return favVisibility;
    }

    @JsonProperty("genre")
    public String getGenre() {
        return genre;
    }

    // Getter names matter to Videos.sortBy, which calls "get" plus its keyword by reflection, so
    // renaming a getter changes which sort keywords work.
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    // The name is the fallback sort key and the target of the search filter, which checks it with
    // contains and skips entries whose name is null.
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

    @JsonProperty("year")
    public String getYear() {
        return year;
    }

    public boolean isFav() {
        return fav;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("age")
    public void setAge(String age) {
        this.age = age;
    }

    @JsonProperty("audio")
    public void setAudio(String audio) {
        this.audio = audio;
    }

    @JsonProperty("category")
    public void setCategory(String category) {
        this.category = category;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    // Returns this so the call can be chained, unlike the void setters; setNumber does the same.
    public Video setFavVisibility(int favVisibility) {
        this.favVisibility = favVisibility;
        return this;
    }

    @JsonProperty("genre")
    public void setGenre(String genre) {
        this.genre = genre;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public Video setNumber(String number) {
        this.number = number;
        return this;
    }

    @JsonProperty("picture")
    public void setPicture(String picture) {
        this.picture = picture;
    }

    @JsonProperty("year")
    public void setYear(String year) {
        this.year = year;
    }

    // The output starts with "Vod{" and leaves out date, age, fav, favVisibility and number.
    @Override
    public String toString() {
        return "Vod{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", genre='" + genre + '\'' +
                ", audio='" + audio + '\'' +
                ", category='" + category + '\'' +
                ", year='" + year + '\'' +
                ", picture='" + picture + '\'' +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
