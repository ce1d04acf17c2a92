/*
 * Pairs a file descriptor with the URI it is served under. Equality and hash are built from both
 * parts.
 */
package com.telsaria.webdav.webdav.dto;

import com.telsaria.cuba.core.entity.FileDescriptor;

import java.net.URI;

public class WebdavFileDescriptorWithResourceUri {

    protected FileDescriptor fileDescriptor;
    protected URI resourceUri;

    public WebdavFileDescriptorWithResourceUri(FileDescriptor fileDescriptor, URI resourceUri) {
        this.fileDescriptor = fileDescriptor;
        this.resourceUri = resourceUri;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public URI getResourceUri() {
        return resourceUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebdavFileDescriptorWithResourceUri that = (WebdavFileDescriptorWithResourceUri) o;

        // There are no null checks here or in hashCode, so both fields must be non-null first, or
        // a NullPointerException follows.
        if (!fileDescriptor.equals(that.fileDescriptor)) return false;
        return resourceUri.equals(that.resourceUri);
    }

    @Override
    public int hashCode() {
        int result = fileDescriptor.hashCode();
        result = 31 * result + resourceUri.hashCode();
        return result;
    }
}
