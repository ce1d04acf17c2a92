/*
 * Subclass of WebdavException that relays its constructors and adds no behaviour. Its type lets
 * callers catch this case apart from the base exception.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavResourceUnLockException extends WebdavException {
    /**
     * The WebdavCause given here is the only source of this exception's code and description.
     */
    public WebdavResourceUnLockException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavResourceUnLockException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavResourceUnLockException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavResourceUnLockException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
