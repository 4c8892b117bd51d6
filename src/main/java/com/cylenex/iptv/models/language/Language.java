/*
 * Names a language for JSON and holds the categories under it in a list that Jackson never reads
 * or writes.
 */
package com.cylenex.iptv.models.language;

import com.cylenex.iptv.models.category.Category;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A language by name, with the categories that hold its items. The list starts empty and callers
 * add to it in place.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Language {
    @JsonProperty("name")
    private String name;
    /**
     * Starts empty, not null. getCategories hands out this list itself, so adding through it
     * changes the language, while setCategories swaps in the caller's list.
     */
    @JsonIgnore
    private List<Category> categories = new ArrayList<>();

    public Language() {
    }

    public Language(String name) {
        this.name = name;
    }

    public List<Category> getCategories() {
        return categories;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }
}
