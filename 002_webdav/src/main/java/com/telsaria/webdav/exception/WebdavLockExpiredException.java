/*
 * Subclass of WebdavException with no extra state. The message format and the stored cause are
 * handled entirely by the base class.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavLockExpiredException extends WebdavException {
    /**
     * Each constructor takes the WebdavCause first. The optional message and cause follow in the
     * same order as Throwable's constructors.
     */
    public WebdavLockExpiredException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavLockExpiredException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavLockExpiredException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavLockExpiredException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
