/*
 * Holds one subtitle entry as Jackson reads it: id, language and link strings, with unknown keys
 * kept in a map and written back flat, and nulls left out. Only language has a setter, so code
 * outside JSON can build an entry that carries just a language name and leaves id and link null.
 */
package com.cylenex.iptv.models.subtitle;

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
 * A subtitle file (SRT) in one language. The detail screens also use it for a bare language name
 * in their description-language lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "language",
        "link"
})
public class Subtitle {
    @JsonProperty("id")
    private String id;
    @JsonProperty("language")
    private String language;
    @JsonProperty("link")
    private String link;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // The only field setter. A Subtitle made with new keeps id and link null, and the NON_NULL
    // rule leaves both out of any JSON written for it.
    @JsonProperty("language")
    public void setLanguage(String language) {
        this.language = language;
    }
}
