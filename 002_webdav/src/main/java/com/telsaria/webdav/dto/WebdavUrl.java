/*
 * Holds one link string and compares, hashes and prints purely by that string.
 */
package com.telsaria.webdav.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * A WebDAV link as an office application opens it, application prefix included.
 */
public class WebdavUrl implements Serializable {
    private static final long serialVersionUID = 2400356384271826497L;

    protected final String url;

    public WebdavUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        // Two links with equal strings are equal, and two with null strings are equal too.
        return o instanceof WebdavUrl && Objects.equals(url, ((WebdavUrl) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }

    @Override
    public String toString() {
        // Returns the raw link so that string concatenation and logging show the URL itself.
        return url;
    }
}
