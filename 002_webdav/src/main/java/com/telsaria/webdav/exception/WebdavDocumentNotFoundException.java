/*
 * Subtype of WebdavException with no state or behaviour of its own. It exists as a separate type
 * that callers can catch, while the WebdavCause passed in decides the code and text.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavDocumentNotFoundException extends WebdavException {
    /**
     * All four constructors forward unchanged to the matching WebdavException constructor.
     * getMessage reports this class's name under className.
     */
    public WebdavDocumentNotFoundException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavDocumentNotFoundException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavDocumentNotFoundException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavDocumentNotFoundException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
