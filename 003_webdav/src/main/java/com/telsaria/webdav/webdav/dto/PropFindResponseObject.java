/*
 * Describes one resource in a PROPFIND response: its URI, the property nodes found for it and
 * those not found. The two-argument constructor and factory supply an empty, growable not-found
 * list, so callers that only have found properties can add missing ones later. Equality and hash
 * cover all three fields, which must all be non-null.
 */
package com.telsaria.webdav.webdav.dto;

import java.net.URI;

public final class PropFindResponseObject {

    protected PropFindPropertiesList okProps;
    protected PropFindPropertiesList notFoundProps;
    protected URI resourceUri;

    public PropFindResponseObject(PropFindPropertiesList okProps, URI resourceUri) {
        // The fresh list is backed by an ArrayList, so on this path notFoundProps is non-null and
        // accepts additions.
        this(okProps, new PropFindPropertiesList(), resourceUri);
    }

    public PropFindResponseObject(PropFindPropertiesList okProps,
                                  PropFindPropertiesList notFoundProps, URI resourceUri) {
        this.okProps = okProps;
        this.notFoundProps = notFoundProps;
        this.resourceUri = resourceUri;
    }

    public static PropFindResponseObject propFindRespObject(PropFindPropertiesList okProps,
                                                            PropFindPropertiesList notFoundProps, URI resourceUri) {
        return new PropFindResponseObject(okProps, notFoundProps, resourceUri);
    }

    public static PropFindResponseObject propFindRespObject(PropFindPropertiesList okProps,
                                                            URI resourceUri) {
        return new PropFindResponseObject(okProps, resourceUri);
    }

    public PropFindPropertiesList getOkProps() {
        return okProps;
    }

    public PropFindPropertiesList getNotFoundProps() {
        return notFoundProps;
    }

    public URI getResourceUri() {
        return resourceUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PropFindResponseObject that = (PropFindResponseObject) o;

        // PropFindPropertiesList forwards equals to its backing list, so two responses match when
        // their lists hold equal nodes in the same order, whatever kind of list backs them.
        if (!okProps.equals(that.okProps)) return false;
        if (!notFoundProps.equals(that.notFoundProps)) return false;
        return resourceUri.equals(that.resourceUri);
    }

    @Override
    public int hashCode() {
        int result = okProps.hashCode();
        result = 31 * result + notFoundProps.hashCode();
        result = 31 * result + resourceUri.hashCode();
        return result;
    }
}
