/*
 * Holds the detail record of one item read from JSON by Jackson: the listed keys map to fields,
 * and any other key is kept in additionalProperties. Beyond plain access, getDescription gathers
 * the four descriptions into a map by language code, getTrailerLinkType picks a player mode from
 * the trailer link, and getTimesBlocking parses the time string into points. Category, the
 * favourite flag, its visibility and subtitles are set by callers and stay out of the JSON.
 */
package com.cylenex.iptv.models.vodinfo;

import android.graphics.Point;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.cylenex.iptv.PlayerMode;
import com.cylenex.iptv.models.subtitle.Subtitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "pid", "name", "year", "duration", "actors", "producer", "rate", "picture", "videoLink", "videotube", "trailerLink", "description_en", "description_ar", "description_fr", "description_br", "time"})

public class VodInfo {

    @JsonProperty("id")
    private String id;
    @JsonProperty("pid")
    private String pid;
    @JsonProperty("name")
    private String name;
    // Held as an int, unlike Video's year; an absent key leaves 0, and NON_NULL never drops it
    // when writing because an int cannot be null.
    @JsonProperty("year")
    private int year;
    @JsonProperty("duration")
    private String duration;
    @JsonProperty("actors")
    private String actors;

    // Comma-separated "a:b" integer pairs, which getTimesBlocking parses, e.g. "10:20,30:45".
    @JsonProperty("time")
    private String time;
    @JsonProperty("producer")
    private String producer;
    @JsonProperty("rate")
    private String rate;
    @JsonProperty("picture")
    private String picture;
    @JsonProperty("videoLink")
    private String videoLink;
    @JsonProperty("videotube")
    private String videotube;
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
    // Kept out of the JSON; callers fill it in with setCategory after reading.
    @JsonIgnore
    private String category;
    // Not annotated, yet Jackson still maps it as the "language" key through its public getter and
    // setter, so unlike category it is part of the JSON.
    private String language;
    // Holds an Android View visibility value, starting at GONE; setFav does not change it.
    @JsonIgnore
    private int vodfavVisibility = View.GONE;
    // Created here, so it is never null; it holds every JSON key with no matching field.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Null until setSubtitles is called.
    @JsonIgnore
    private List<Subtitle> subtitles;


    @JsonIgnore
    private boolean fav;

    public String getActors() {
        return actors;
    }

    // Returns the live map, so changes made through it also show when this object is written out.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getCategory() {
        return category;
    }

    // Builds a new map on each call with the keys "pt", "fr", "en" and "ar", where "pt" takes the
    // description_br text. All four keys are always present, so get returns null both for a
    // language without text and for any other code.
    public Map<String, String> getDescription() {
        Map<String, String> descriptionMap = new HashMap<>();
        descriptionMap.put("pt", descriptionBR);
        descriptionMap.put("fr", descriptionFR);
        descriptionMap.put("en", descriptionEN);
        descriptionMap.put("ar", descriptionAR);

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

    @JsonProperty("duration")
    public String getDuration() {
        return duration;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("pid")
    public String getPId() {
        return pid;
    }

    @JsonProperty("picture")
    public String getPicture() {
        return picture;
    }

    public String getProducer() {
        return producer;
    }

    public String getRate() {
        return rate;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    @JsonProperty("trailerLink")
    public String getTrailerLink() {
        return trailerLink;
    }

    // Needs a non-null trailerLink. An empty link gives NONE, and any other text gives YOUTUBE,
    // whatever address it holds.
    public PlayerMode getTrailerLinkType() {
        return trailerLink.isEmpty() ? PlayerMode.NONE : PlayerMode.YOUTUBE;
    }

    @JsonProperty("videoLink")
    public String getVideoLink() {
        return videoLink;
    }

    @JsonProperty("videotube")
    public String getVideotube() {
        return videotube;
    }

    public int getVodfavVisibility() {
        return vodfavVisibility;
    }

    @JsonProperty("year")
    public int getYear() {
        return year;
    }

    // Splits time on commas, then each part on colons, into a Point of its first two numbers:
    // "10:20,30:45" gives (10,20) and (30,45), and a third field such as the one in "1:2:3" is
    // ignored. One bad part makes the whole call return null rather than a partial list: a null or
    // empty time, a part with no colon, or a space as in "10:20, 30:45" all give null.
    public List<Point> getTimesBlocking(){
        List<Point> p = new ArrayList<>();
        try {
            for (String s : time.split(",")){
                String[] ss = s.split(":");
                p.add(new Point(Integer.parseInt(ss[0]),Integer.parseInt(ss[1])));
            }

        }catch (Exception e){
            return null;
        }
        return p;
    }

    public boolean isFav() {
        return fav;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    // A key seen twice keeps only its last value, as HashMap.put replaces it.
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

    @JsonProperty("duration")
    public void setDuration(String duration) {
        this.duration = duration;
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

    @JsonProperty("pid")
    public void setPId(String pId) {
        this.pid = pId;
    }

    @JsonProperty("picture")
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    // Returns this so the call can be chained; setVodfavVisibility does the same.
    public VodInfo setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;

        return this;
    }

    // Within this class, time has no plain getter; its value is read back only through
    // getTimesBlocking.
    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    @JsonProperty("trailerLink")
    public void setTrailerLink(String trailerLink) {
        this.trailerLink = trailerLink;
    }

    @JsonProperty("videoLink")
    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    @JsonProperty("videotube")
    public void setVideotube(String videotube) {
        this.videotube = videotube;
    }

    public VodInfo setVodfavVisibility(int vodfavVisibility) {
        this.vodfavVisibility = vodfavVisibility;
        return this;
    }

    @JsonProperty("year")
    public void setYear(int year) {
        this.year = year;
    }

    // Leaves out pid, time, three of the four descriptions, category, language, subtitles and fav,
    // and puts year in quotes though it is an int.
    @Override
    public String toString() {
        return "VodInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", year='" + year + '\'' +
                ", duration='" + duration + '\'' +
                ", actors='" + actors + '\'' +
                ", producer='" + producer + '\'' +
                ", rate='" + rate + '\'' +
                ", picture='" + picture + '\'' +
                ", videoLink='" + videoLink + '\'' +
                ", videotube='" + videotube + '\'' +
                ", trailerLink='" + trailerLink + '\'' +
                ", descriptionEN='" + descriptionEN + '\'' +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
