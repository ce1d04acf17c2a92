/*
 * Ties a document version to the URI it was requested under, plus a flag telling whether the
 * request targeted a collection. The two-argument constructor and factory set the flag to false.
 * Unlike the sibling pair classes, equals and hashCode here allow a null version or URI, and two
 * nulls count as equal.
 */
package com.telsaria.webdav.webdav.dto;

import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.net.URI;

public class WebdavDocumentVersionWithResourceUri {

    protected WebdavDocumentVersion documentVersion;
    protected URI resourceUri;
    /**
     * Set only through a constructor; it stays false unless the three-argument constructor or
     * factory is used.
     */
    protected boolean isCollectionRequest;

    public WebdavDocumentVersionWithResourceUri(WebdavDocumentVersion documentVersion, URI resourceUri) {
        this(documentVersion, resourceUri, false);
    }

    public WebdavDocumentVersionWithResourceUri(WebdavDocumentVersion documentVersion, URI resourceUri,
                                                boolean isCollectionRequest) {
        this.documentVersion = documentVersion;
        this.resourceUri = resourceUri;
        this.isCollectionRequest = isCollectionRequest;
    }

    public static WebdavDocumentVersionWithResourceUri wdavVerWithResUri(WebdavDocumentVersion documentVersion, URI resourceUri) {
        return new WebdavDocumentVersionWithResourceUri(documentVersion, resourceUri);
    }

    public static WebdavDocumentVersionWithResourceUri wdavVerWithResUri(WebdavDocumentVersion documentVersion, URI resourceUri,
                                                                         boolean isCollectionRequest) {
        return new WebdavDocumentVersionWithResourceUri(documentVersion, resourceUri, isCollectionRequest);
    }

    public WebdavDocumentVersion getDocumentVersion() {
        return documentVersion;
    }

    public URI getResourceUri() {
        return resourceUri;
    }

    public boolean isCollectionRequest() {
        return isCollectionRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebdavDocumentVersionWithResourceUri that = (WebdavDocumentVersionWithResourceUri) o;

        if (isCollectionRequest != that.isCollectionRequest) return false;
        // A null version matches only a null version; otherwise the comparison goes to
        // WebdavDocumentVersion.equals.
        if (documentVersion != null ? !documentVersion.equals(that.documentVersion) : that.documentVersion != null)
            return false;
        return resourceUri != null ? resourceUri.equals(that.resourceUri) : that.resourceUri == null;
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, so with both fields null and the flag true the hash is
        // 31*(31*0+0)+1 = 1.
        int result = documentVersion != null ? documentVersion.hashCode() : 0;
        result = 31 * result + (resourceUri != null ? resourceUri.hashCode() : 0);
        result = 31 * result + (isCollectionRequest ? 1 : 0);
        return result;
    }
}
