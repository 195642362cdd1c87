/*
 * Holds a single displayable name for a category or misc entry.
 */
package com.selvivik.filemanger.model;

public class CategoryItem {

    public String name;

    public CategoryItem(String name) {
        this.name = name;
    }
}
