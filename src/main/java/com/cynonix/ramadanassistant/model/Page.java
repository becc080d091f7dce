package com.cynonix.ramadanassistant.model;

import java.util.List;

/**
 * One batch of items that is inserted at once.
 */
public class Page<T> {
    private final List<T> page;

    public Page(List<T> page) {
        this.page = page;
    }

    public List<T> getPage() {
        return page;
    }
}
