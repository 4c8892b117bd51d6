/*
 * Binds the "item" object that sits between Channel and Condition. Reaching the temperature means
 * walking Results, Channel, Item and then Condition, and each getter along the way can return
 * null. Keys other than "condition" are kept in a side map by the any-setter and written back by
 * the any-getter.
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
    "condition"
})
public class Item {

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Null until Jackson sees a "condition" key or the one-argument constructor supplies one;
    // NON_NULL then leaves it out of written JSON.
    @JsonProperty("condition")
    private Condition condition;

    public Item() {
    }

    public Item(Condition condition) {
        super();
        this.condition = condition;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("condition")
    public Condition getCondition() {
        return condition;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("condition")
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    @Override
    public String toString() {
        return "Item{" +
                "condition=" + condition +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
