/*
 * Splits the dom4j property nodes of a PROPFIND result into those that were found and those that
 * were not. The constructor checks both lists for null before storing them, so equals and hashCode
 * can use the lists directly.
 */
package com.telsaria.webdav.webdav.dto;

import static com.telsaria.bali.util.Preconditions.checkNotNullArgument;

import java.util.List;

import org.dom4j.Node;

public class PropFindPropertiesGroup {

    protected List<Node> okProperties;
    protected List<Node> notFoundProperties;

    public PropFindPropertiesGroup(List<Node> okProperties, List<Node> notFoundProperties) {
        checkNotNullArgument(okProperties);
        checkNotNullArgument(notFoundProperties);

        // The lists are stored as passed rather than copied, so later changes the caller makes to
        // them show through the getters and alter equality.
        this.okProperties = okProperties;
        this.notFoundProperties = notFoundProperties;
    }

    public List<Node> getOkProperties() {
        return okProperties;
    }

    public List<Node> getNotFoundProperties() {
        return notFoundProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PropFindPropertiesGroup that = (PropFindPropertiesGroup) o;

        // List.equals compares element by element in order, so the same nodes in a different order
        // make two groups unequal.
        if (!okProperties.equals(that.okProperties)) return false;
        return notFoundProperties.equals(that.notFoundProperties);
    }

    @Override
    public int hashCode() {
        int result = okProperties.hashCode();
        result = 31 * result + notFoundProperties.hashCode();
        return result;
    }
}
