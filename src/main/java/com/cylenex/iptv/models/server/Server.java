/*
 * Jackson-mapped model of one server entry: the JSON keys name, pid, servers and linktig bind to
 * fields through annotated accessors, and any other key lands in a map that is written back out
 * when serializing. The nested servers object holds up to four address strings. setServerList
 * copies the non-null ones, in slot order 1 to 4, into a flat list that is kept out of JSON. That
 * list is filled only when setServerList is called explicitly with a Servers object.
 */
package com.cylenex.iptv.models.server;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Null fields are left out when writing, properties are written in the listed order, and unknown
 * keys are accepted rather than failing the read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "pid",
        "servers",
        "linktig"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Server {

    // Receives every key not bound to a declared property through the any-setter below, and the
    // any-getter writes those keys back out as top-level entries.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("name")
    private String name;

    @JsonProperty("pid")
    private int pid;

    @JsonProperty("servers")
    private Servers servers;

    @JsonProperty("linktig")
    private String linktig;
    // Derived flat list of server addresses. @JsonIgnore keeps it out of both reading and writing,
    // so it is empty after deserialization until setServerList runs.
    @JsonIgnore
    private List<String> serverList = new ArrayList<>();;

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("linktig")
    public String getLinktig() {
        return linktig;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("pid")
    public int getPid() {
        return pid;
    }

    public List<String> getServerList() {
        return serverList;
    }

    @JsonProperty("servers")
    public Servers getServers() {
        return servers;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("linktig")
    public void setLinktig(String linktig) {
        this.linktig = linktig;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("pid")
    public void setPid(int pid) {
        this.pid = pid;
    }

    // Appends rather than replaces: calling this twice with a Servers holding only slots 1 and 3
    // gives a four-entry list (1, 3, 1, 3). Null input or null slots add nothing, and this body
    // throws nothing itself.
    public void setServerList(Servers servers) throws Exception {
        if (servers != null) {

            if (servers.get1() != null) {
                this.serverList.add(servers.get1());
            }

            if (servers.get2() != null) {
                this.serverList.add(servers.get2());
            }

            if (servers.get3() != null) {
                this.serverList.add(servers.get3());
            }

            if (servers.get4() != null) {
                this.serverList.add(servers.get4());
            }


        }
    }

    @JsonProperty("servers")
    public void setServers(Servers servers) {
        this.servers = servers;
    }


    // Leaves serverList out of the output.
    @Override
    public String toString() {
        return "Server{" +
                "name='" + name + '\'' +
                ", pid=" + pid +
                ", servers=" + servers +
                ", linktig=" + linktig +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
