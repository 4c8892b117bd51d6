/*
 * Maps the cloud part of a weather JSON reply with Jackson. The integer under "all" binds through
 * its annotated getter and setter. Every other key goes through the any-setter into a side map,
 * which the any-getter writes back out beside "all", so extra keys survive a read-and-write round
 * trip.
 */
package com.cylenex.iptv.models.weather;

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
    "all"
})
public class Clouds {

    // Being a primitive, a missing "all" leaves 0, and NON_NULL never drops it on output.
    @JsonProperty("all")
    private int all;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    @JsonProperty("all")
    public int getAll() {
        return all;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("all")
    public void setAll(int all) {
        this.all = all;
    }

    @Override
    public String toString() {
        return "Clouds{" +
                "all=" + all +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
