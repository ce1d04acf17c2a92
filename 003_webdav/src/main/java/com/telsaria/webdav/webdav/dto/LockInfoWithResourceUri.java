/*
 * Pairs a resource URI with a lock descriptor so the two travel as one value. Equality and hash
 * code are built from both parts, which lets the pair serve as a map key or set element.
 */
package com.telsaria.webdav.webdav.dto;

import com.telsaria.webdav.entity.WebdavLockDescriptor;

import java.net.URI;

public final class LockInfoWithResourceUri {

    protected URI resourceUri;
    protected WebdavLockDescriptor lockDescriptor;

    public LockInfoWithResourceUri(URI resourceUri, WebdavLockDescriptor lockDescriptor) {
        this.resourceUri = resourceUri;
        this.lockDescriptor = lockDescriptor;
    }

    public static LockInfoWithResourceUri lockInfoWithResUri(URI resourceUri, WebdavLockDescriptor lockInfo) {
        return new LockInfoWithResourceUri(resourceUri, lockInfo);
    }

    public URI getResourceUri() {
        return resourceUri;
    }

    public WebdavLockDescriptor getLockDescriptor() {
        return lockDescriptor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LockInfoWithResourceUri that = (LockInfoWithResourceUri) o;

        // Neither field is null-checked here or in hashCode, so both must be non-null before these
        // are called, or a NullPointerException follows.
        if (!resourceUri.equals(that.resourceUri)) return false;
        return lockDescriptor.equals(that.lockDescriptor);
    }

    @Override
    public int hashCode() {
        int result = resourceUri.hashCode();
        // Uses the usual 31-multiplier combination; for example, a URI hash of 5 and a descriptor
        // hash of 2 give 31*5+2 = 157.
        result = 31 * result + lockDescriptor.hashCode();
        return result;
    }
}
