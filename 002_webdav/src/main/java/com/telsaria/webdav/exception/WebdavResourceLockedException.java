/*
 * Subclass of WebdavException that adds only its type. The stored WebdavCause supplies the code
 * and description in every message.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavResourceLockedException extends WebdavException {
    /**
     * Forwards to the base constructor. The className entry in the message will name this class.
     */
    public WebdavResourceLockedException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavResourceLockedException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavResourceLockedException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavResourceLockedException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
