/*
 * Wraps one title string, set once and read through getTitle; PrefManagerTest builds category
 * lists from these.
 */
package com.model;

public class Category {
    private String title;

    public Category(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
