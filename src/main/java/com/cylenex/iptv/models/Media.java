/*
 * Holds one playable list entry as Jackson reads it from JSON. Six string properties are written
 * in a fixed order, null ones are left out, and any other key goes into a map that the any-getter
 * writes back beside them. Equality and hashing use id, name and category only, so two entries
 * that differ only in link or picture match. getLinkType picks the player from linktube alone.
 */
package com.cylenex.iptv.models;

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
 * Base of the playable list entries (Music). A non-empty linktube is a YouTube link, played
 * instead of link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "picture",
        "link",
        "linktube",
        "category"
})
public class Media {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("picture")
    private String picture;
    @JsonProperty("link")
    private String link;
    @JsonProperty("linktube")
    private String linkTube;
    @JsonProperty("category")
    private String category;
    // Filled by setAdditionalProperty for every JSON key not mapped above. The getter returns this
    // same map, so changes made through it change the entry.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Media() {
    }

    // Leaves linkTube null, so an entry built here always reports NORMAL from getLinkType.
    public Media(String id, String name, String picture, String link, String category) {
        this.id = id;
        this.name = name;
        this.picture = picture;
        this.link = link;
        this.category = category;
    }

    // Compares id, name and category; expects id and name to be set.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Media)) return false;
        Media media = (Media) obj;
        if (!id.equals(media.id)) return false;
        if (!name.equals(media.name)) return false;
        return category != null ? category.equals(media.category) : media.category == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal entries share a hash. A null
        // category counts as 0, giving 31 * (31 * id's hash + name's hash).
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (category != null ? category.hashCode() : 0);
        return result;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("category")
    public String getCategory() {
        return category;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    @JsonProperty("linktube")
    public String getLinkTube() {
        return linkTube;
    }

    // YOUTUBE when linktube holds a link, else NORMAL.
    @JsonIgnore
    public PlayerMode getLinkType() {
        // An empty linktube counts the same as a null one.
        return linkTube == null || linkTube.isEmpty() ? PlayerMode.NORMAL : PlayerMode.YOUTUBE;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("picture")
    public String getPicture() {
        return picture;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
