/*
 * Subclass of WebdavException that only forwards its constructors. It declares a fixed
 * serialization version.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavSecurityException extends WebdavException {
    /**
     * This explicit serialVersionUID stops the serialization version from changing when the class
     * is recompiled with a different structure.
     */
    private static final long serialVersionUID = -473819393734047337L;
    public WebdavSecurityException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavSecurityException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavSecurityException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavSecurityException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
