package com.telsaria.webdav.webdav.dto;

import java.net.URI;

/**
 * The URI a resource was requested under.
 */
public class ResourceUri {
    protected final URI uri;

    public ResourceUri(URI uri) {
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }
}
