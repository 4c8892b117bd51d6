/*
 * Wraps one name for JSON and leaves it out when null. equals and hashCode both go by the name
 * alone, and a null name matches only another null name.
 */
package com.cylenex.iptv.models.category;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A category by name. The lists are rebuilt from names, so two categories with the same name are
 * equal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Category {
    @JsonProperty("name")
    private String name;

    public Category() {
    }

    public Category(String name) {
        this.name = name;
    }

    /**
     * Returns a separate object with the same name, which is equal to this one and has the same
     * hash.
     */
    public Category copy() {
        return new Category(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Category)) return false;
        Category category = (Category) obj;
        return name != null ? name.equals(category.name) : category.name == null;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
