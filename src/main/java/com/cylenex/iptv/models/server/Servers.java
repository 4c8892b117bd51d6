/*
 * Jackson-mapped holder for up to four server address strings, read from the JSON keys "1" to "4"
 * and exposed through get1 to get4 and set1 to set4. Keys other than those four are collected in a
 * map by the any-setter and emitted again by the any-getter. Server.setServerList reads the four
 * getters in order to build its flat address list.
 */
package com.cylenex.iptv.models.server;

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
@JsonPropertyOrder({
        "1",
        "2",
        "3",
        "4"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Servers {
    // String constants spelling JSON key names used by these models: "1" and "2" match the first
    // two slots here, and the others match property names of Server.
    public static final String first = "1";
    public static final String second = "2";
    public static final String Servers = "servers";
    public static final String Pid = "pid";
    public static final String Name = "name";

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Each slot stays null when its key is missing from the JSON, and the class-level NON_NULL
    // rule then leaves it out on serialization.
    @JsonProperty("1")
    private String server1;

    @JsonProperty("2")
    private String server2;

    @JsonProperty("3")
    private String server3;

    @JsonProperty("4")
    private String server4;

    @JsonProperty("1")
    public String get1() {
        return this.server1;
    }

    @JsonProperty("2")
    public String get2() {
        return server2;
    }

    @JsonProperty("3")
    public String get3() {
        return server3;
    }

    @JsonProperty("4")
    public String get4() {
        return server4;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("1")
    public void set1(String server1) {
        this.server1 = server1;
    }

    @JsonProperty("2")
    public void set2(String server2) {
        this.server2 = server2;
    }

    @JsonProperty("3")
    public void set3(String server3) {
        this.server3 = server3;
    }

    @JsonProperty("4")
    public void set4(String server4) {
        this.server4 = server4;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Labels the slots _1 to _4 rather than by their JSON keys.
    @Override
    public String toString() {
        return "Servers{" +
                "_1='" + server1 + '\'' +
                ", _2='" + server2 + '\'' +
                ", _3='" + server3 + '\'' +
                ", _4='" + server4 + '\'' +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
