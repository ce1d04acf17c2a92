/*
 * Subclass of WebdavException with no fields of its own. All message building is inherited
 * unchanged from the base class.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavResourceNotLockedException extends WebdavException {
    /**
     * When only a Throwable is passed, Throwable stores cause.toString() as the detail, and that
     * text then appears under "message".
     */
    public WebdavResourceNotLockedException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavResourceNotLockedException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavResourceNotLockedException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavResourceNotLockedException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
