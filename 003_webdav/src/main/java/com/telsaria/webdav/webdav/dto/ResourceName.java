package com.telsaria.webdav.webdav.dto;

/**
 * The last segment of a request path: a file name, or a collection when the path ends with a slash.
 */
public class ResourceName {
    protected final String name;
    protected final boolean collection;

    public ResourceName(String name, boolean collection) {
        this.name = name;
        this.collection = collection;
    }

    public String getName() {
        return name;
    }

    public boolean isCollection() {
        return collection;
    }
}
