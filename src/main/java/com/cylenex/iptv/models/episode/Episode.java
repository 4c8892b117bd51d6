/*
 * Holds one series episode as Jackson reads it, with unknown keys kept in a map and nulls left
 * out. Besides the string getters, getTimesBlocking turns the time string into a list of Android
 * Points, one per comma-separated "a:b" entry. When anything fails it gives null rather than a
 * partial list.
 */
package com.cylenex.iptv.models.episode;

import android.graphics.Point;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One episode of a series. A non-empty linktube is a YouTube video; otherwise a pid asks the
 * server for the stream, and without one link is played.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "pid",
        "name",
        "season",
        "link",
        "linktube",
        "time"
})
public class Episode {
    @JsonProperty("pid")
    private String pid;
    @JsonProperty("name")
    private String name;
    @JsonProperty("season")
    private String season;
    @JsonProperty("link")
    private String link;
    @JsonProperty("linktube")
    private String linktube;
    // Comma-separated "a:b" integer pairs, as in VodInfo.
    @JsonProperty("time")
    private String time;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    @JsonProperty("linktube")
    public String getLinktube() {
        return linktube;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("pid")
    public String getPId() {
        return pid;
    }

    @JsonProperty("season")
    public String getSeason() {
        return season;
    }

    // Parsed as VodInfo.getTimesBlocking does: null when time is null or an entry is malformed.
    public List<Point> getTimesBlocking() {
        List<Point> p = new ArrayList<>();
        try {
            // A null time throws here and so returns null. For example, "10:20,30:40" gives the
            // Points (10,20) and (30,40).
            for (String s : time.split(",")) {
                String[] ss = s.split(":");
                // A piece without a colon fails on ss[1], and a non-number fails in parseInt.
                // Parts after a second colon are ignored, so "1:2:3" gives (1,2).
                p.add(new Point(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])));
            }
        } catch (Exception e) {
            return null;
        }
        return p;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
