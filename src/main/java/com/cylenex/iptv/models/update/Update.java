/*
 * Holds the newest build's version string and download path as Jackson reads them, keeping unknown
 * keys in a map. isNewerThan compares that version with the installed one part by part. It needs
 * version to be set and both strings to be dot-separated integers.
 */
package com.cylenex.iptv.models.update;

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
 * The newest app build: its version name ("1.2.3", compared number by number) and the APK's URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "version",
        "path"
})
public class Update {
    @JsonProperty("version")
    private String version;
    @JsonProperty("path")
    private String path;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("path")
    public String getPath() {
        return path;
    }

    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Whether this version is above the installed one, compared number by number from the left, a
     * missing number counting as 0: "1.10" is above "1.9", "2.0" above "1.10". A part reached that
     * is not a number throws NumberFormatException.
     */
    public boolean isNewerThan(String installed) {
        // The dot is escaped because split takes a regular expression. For example, "2.0" and
        // "1.10" give [2,0] and [1,10].
        String[] offered = version.split("\\."), current = installed.split("\\.");
        for (int i = 0; i < Math.max(offered.length, current.length); i++) {
            // Parses only the parts it reaches, so "2.x" against "1.9" returns true at the first
            // part, before x is ever read.
            int a = i < offered.length ? Integer.parseInt(offered[i]) : 0;
            int b = i < current.length ? Integer.parseInt(current[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Equal versions, including "1.0" against "1", are not newer.
        return false;
    }
}
