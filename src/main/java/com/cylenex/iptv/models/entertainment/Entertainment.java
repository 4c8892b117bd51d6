/*
 * Holds one entertainment video as Jackson reads it: six string properties, with unknown keys kept
 * in a map and written back flat, and nulls left out. getLinkType decides how to play the video by
 * checking linktube first and then link. isEmpty builds on that answer, so both follow the same
 * order. Both are marked JsonIgnore and are never written as properties.
 */
package com.cylenex.iptv.models.entertainment;

import com.cylenex.iptv.PlayerMode;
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
 * An entertainment video in a category. catlogo is the category's logo, logo the video's. A
 * non-empty linktube is a YouTube video, played instead of link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "category",
        "catlogo",
        "logo",
        "link",
        "linktube"
})
public class Entertainment {
    @JsonProperty("name")
    private String name;
    @JsonProperty("category")
    private String category;
    @JsonProperty("catlogo")
    private String catlogo;
    @JsonProperty("logo")
    private String logo;
    @JsonProperty("link")
    private String link;
    @JsonProperty("linktube")
    private String linktube;
    // Collects every JSON key beyond the six mapped above.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("catlogo")
    public String getCatlogo() {
        return catlogo;
    }

    @JsonProperty("category")
    public String getCategory() {
        return category;
    }

    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    // YOUTUBE for a linktube, NORMAL for a link, NONE when there is neither.
    @JsonIgnore
    public PlayerMode getLinkType() {
        // linktube wins even when link is also set; null and empty count alike.
        if (linktube != null && !linktube.isEmpty()) return PlayerMode.YOUTUBE;
        // Reached only when there is no usable linktube, so a set link with an empty linktube
        // gives NORMAL.
        if (link != null && !link.isEmpty()) return PlayerMode.NORMAL;
        return PlayerMode.NONE;
    }

    @JsonProperty("linktube")
    public String getLinktube() {
        return linktube;
    }

    @JsonProperty("logo")
    public String getLogo() {
        return logo;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    // True when there is nothing to play.
    @JsonIgnore
    public boolean isEmpty() {
        // Goes through getLinkType, so an entry counts as empty exactly when both links are null
        // or empty.
        return getLinkType() == PlayerMode.NONE;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
