package com.telsaria.webdav.webdav.dto;

import java.util.UUID;

/**
 * The id of a lock descriptor, written as a lock token.
 */
public class LockInfoId {
    protected final UUID lockInfoId;

    public LockInfoId(UUID lockInfoId) {
        this.lockInfoId = lockInfoId;
    }

    public UUID getLockInfoId() {
        return lockInfoId;
    }
}
