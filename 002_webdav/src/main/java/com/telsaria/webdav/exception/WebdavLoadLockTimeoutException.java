/*
 * Subclass of WebdavException that only relays its four constructors. Its distinct type is the one
 * thing it adds over the base exception.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavLoadLockTimeoutException extends WebdavException {
    /**
     * A catch of this type has to come before any catch of WebdavException in the same try, or the
     * compiler rejects it.
     */
    public WebdavLoadLockTimeoutException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavLoadLockTimeoutException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavLoadLockTimeoutException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavLoadLockTimeoutException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
