/*
 * Keeps a JSON object as a plain map: the any-setter stores every key, and the any-getter writes
 * them back flat with nothing else added.
 */
package com.cylenex.iptv.models.fav;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the favourites answer. No code reads a field of it, so every key is kept as it
 * comes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FavItem {
    /**
     * The only state; Jackson fills it through setAdditionalProperty.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
