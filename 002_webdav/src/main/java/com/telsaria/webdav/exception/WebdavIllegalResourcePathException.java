/*
 * Subclass of WebdavException with no added fields. Callers can catch it on its own, and the
 * WebdavCause given decides the code and description shown.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavIllegalResourcePathException extends WebdavException {
    /**
     * The optional message is Throwable's detail text. It shows only inside the parentheses and
     * never replaces the cause's description.
     */
    public WebdavIllegalResourcePathException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavIllegalResourcePathException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavIllegalResourcePathException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavIllegalResourcePathException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
