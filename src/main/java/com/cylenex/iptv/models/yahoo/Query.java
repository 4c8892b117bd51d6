/*
 * Top-level Jackson target for the reply: its one named property, "query", is bound to a Query_
 * instance. Any other top-level key goes through the any-setter into a side map that the
 * any-getter writes back out.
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
    "query"
})
public class Query {

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Null when the reply has no "query" key. Because unknown keys are accepted, a reply of
    // another shape can parse without error yet leave this null, so callers should check it before
    // descending.
    @JsonProperty("query")
    private Query_ query;

    public Query() {
    }

    public Query(Query_ query) {
        super();
        this.query = query;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("query")
    public Query_ getQuery() {
        return query;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("query")
    public void setQuery(Query_ query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return "Query{" +
                "query=" + query +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
