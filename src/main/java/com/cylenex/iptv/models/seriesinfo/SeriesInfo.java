/*
 * Holds the detail record of one series. Jackson fills the listed keys, including four
 * per-language descriptions, and the any-setter collects any other key. Subtitles, language,
 * category and the favourite flag are kept out of JSON and set by callers, and episodes are
 * attached through a setter that returns this. getDescription regroups the four description fields
 * by language code, and getTrailerLinkType turns the trailer link into a player mode.
 */
package com.cylenex.iptv.models.seriesinfo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.cylenex.iptv.PlayerMode;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.subtitle.Subtitle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "year",
        "picture",
        "videoLink",
        "trailerLink",
        "description_en",
        "description_ar",
        "description_fr",
        "description_br",
})
public class SeriesInfo {

    String linkLogin = "portal.example";

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    // Stored as an int, so a record without a year reads as 0.
    @JsonProperty("year")
    private int year;
    @JsonProperty("picture")
    private String picture;
    @JsonProperty("videoLink")
    private String videoLink;
    @JsonProperty("trailerLink")
    private String trailerLink;
    @JsonProperty("description_en")
    private String descriptionEN;
    @JsonProperty("description_ar")
    private String descriptionAR;
    @JsonProperty("description_fr")
    private String descriptionFR;
    @JsonProperty("description_br")
    private String descriptionBR;
    @JsonIgnore
    private boolean fav;
    // Jackson ignores language and category on both read and write; callers set them through the
    // plain setters below.
    @JsonIgnore
    private String language;
    @JsonIgnore
    private String category;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    // Excluded from JSON and supplied through setSubtitles, which returns this for chaining.
    @JsonIgnore
    private List<Subtitle> subtitles;

    private List<Episode> episodes;


    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // @JsonIgnore on the getter as well as the field keeps category out of the serialised output.
    @JsonIgnore
    public String getCategory() {
        return category;
    }

    // Builds a fresh map on every call, so edits to it never reach the fields. Keys are the codes
    // en, ar, fr and pt, and pt takes the description_br value. A missing description appears as a
    // null value because HashMap accepts nulls, so callers must check the value, not just whether
    // the key exists.
    public Map<String, String> getDescription() {
        Map<String, String> descriptionMap = new HashMap<>();
        descriptionMap.put("en", descriptionEN);
        descriptionMap.put("ar", descriptionAR);
        descriptionMap.put("fr", descriptionFR);
        descriptionMap.put("pt", descriptionBR);
        return descriptionMap;
    }

    @JsonProperty("description_ar")
    public String getDescriptionAR() {
        return descriptionAR;
    }

    @JsonProperty("description_br")
    public String getDescriptionBR() {
        return descriptionBR;
    }

    @JsonProperty("description_en")
    public String getDescriptionEN() {
        return descriptionEN;
    }

    @JsonProperty("description_fr")
    public String getDescriptionFR() {
        return descriptionFR;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonIgnore
    public String getLanguage() {
        return language;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("picture")
    public String getPicture() {
        return picture;
    }

    @JsonIgnore
    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    @JsonProperty("trailerLink")
    public String getTrailerLink() {
        return trailerLink;
    }

    // An empty trailer link gives NONE and any other text gives YOUTUBE, with no check of its
    // form. trailerLink must be non-null because isEmpty is called on it directly. Example: ""
    // gives NONE, while " " gives YOUTUBE.
    public PlayerMode getTrailerLinkType() {
        return trailerLink.isEmpty() ? PlayerMode.NONE : PlayerMode.YOUTUBE;
    }

    @JsonProperty("videoLink")
    public String getVideoLink() {
        return videoLink;
    }

    @JsonProperty("year")
    public int getYear() {
        return year;
    }

    public boolean isFav() {
        return fav;
    }

    // Jackson calls this for each key outside the declared properties; the last value of a
    // repeated key wins.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @JsonProperty("description_ar")
    public void setDescriptionAR(String descriptionAR) {
        this.descriptionAR = descriptionAR;
    }

    @JsonProperty("description_br")
    public void setDescriptionBR(String descriptionBR) {
        this.descriptionBR = descriptionBR;
    }

    @JsonProperty("description_en")
    public void setDescriptionEN(String descriptionEN) {
        this.descriptionEN = descriptionEN;
    }

    @JsonProperty("description_fr")
    public void setDescriptionFR(String descriptionFR) {
        this.descriptionFR = descriptionFR;
    }

    // Returns this so episodes and subtitles can be attached in one chained expression.
    public SeriesInfo setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
        return this;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("picture")
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public SeriesInfo setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
        return this;
    }

    @JsonProperty("trailerLink")
    public void setTrailerLink(String trailerLink) {
        this.trailerLink = trailerLink;
    }

    @JsonProperty("videoLink")
    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    @JsonProperty("year")
    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Labels the output VodInfo and shows only the English description; the other three
        // descriptions and the episode list are left out.
        return "VodInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", year=" + year +
                ", picture='" + picture + '\'' +
                ", videoLink='" + videoLink + '\'' +
                ", trailerLink='" + trailerLink + '\'' +
                ", description='" + descriptionEN + '\'' +
                ", fav=" + fav +
                ", language='" + language + '\'' +
                ", category='" + category + '\'' +
                ", subtitles=" + subtitles +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
