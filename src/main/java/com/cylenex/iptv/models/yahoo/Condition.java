/*
 * Binds the "condition" object nested in Item, keeping only its "temp" value as a named property.
 * Any other key of that object is stored by the any-setter in a side map and emitted again by the
 * any-getter. This keeps the JSON from being narrowed to temp when it is written back out.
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
    "temp"
})
public class Condition {

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Held as a String, not a number, so callers must parse it themselves. It stays null when the
    // reply has no temp, and NON_NULL then omits it on output.
    @JsonProperty("temp")
    private String temp;

    public Condition() {
    }

    public Condition(String temp) {
        super();
        this.temp = temp;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("temp")
    public String getTemp() {
        return temp;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("temp")
    public void setTemp(String temp) {
        this.temp = temp;
    }

    @Override
    public String toString() {
        return "Condition{" +
                "temp='" + temp + '\'' +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
