/*
 * Subtype of WebdavException that also records a file descriptor UUID and prints it in the
 * message. Every constructor takes the UUID as its first argument, ahead of the WebdavCause.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SupportedByClient
public class WebdavMigrationIsNotPerformed extends WebdavException {
    /**
     * Nothing checks this id. A null is stored as given and prints as "FileDescriptorId: null".
     */
    protected UUID fileDescriptorId;

    public WebdavMigrationIsNotPerformed(UUID fileDescriptorId, WebdavCause webdavCause) {
        super(webdavCause);
        this.fileDescriptorId = fileDescriptorId;
    }

    public WebdavMigrationIsNotPerformed(UUID fileDescriptorId, WebdavCause webdavCause, String message) {
        super(webdavCause, message);
        this.fileDescriptorId = fileDescriptorId;
    }

    public WebdavMigrationIsNotPerformed(UUID fileDescriptorId, WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
        this.fileDescriptorId = fileDescriptorId;
    }

    public WebdavMigrationIsNotPerformed(UUID fileDescriptorId, WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
        this.fileDescriptorId = fileDescriptorId;
    }

    @Override
    protected Map<String, Object> additionalMessageParams() {
        // Copies the base entries into a new HashMap before adding one, so the base map is left as
        // it was built. Entry order in the message then follows HashMap, not insertion.
        HashMap<String, Object> res = new HashMap<>(super.additionalMessageParams());
        res.put("FileDescriptorId", fileDescriptorId);
        return res;
    }
}
