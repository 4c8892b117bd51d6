/*
 * Binds a JSON object whose "item" key holds an Item; a Results holds one of these. Jackson fills
 * item through the annotated setter. Every other key goes through the any-setter into a map that
 * the any-getter writes back out, so unrecognised keys are kept rather than lost.
 */
package com.cylenex.iptv.models.yahoo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "item"
})
public class Channel {

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    @JsonProperty("item")
    private Item item;

    public Channel() {
    }

    public Channel(Item item) {
        super();
        this.item = item;
    }

    // Returns the live map, not a copy, so entries a caller adds here are also written out on
    // serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("item")
    public Item getItem() {
        return item;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("item")
    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "item=" + item +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
