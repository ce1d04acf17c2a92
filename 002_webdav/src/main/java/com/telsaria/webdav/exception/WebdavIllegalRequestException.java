/*
 * Subclass of WebdavException that only forwards to it. Its message text comes entirely from the
 * base class: code, description, runtime class name and optional detail.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavIllegalRequestException extends WebdavException {
    /**
     * Because getMessage uses getClass(), the className entry names this subclass rather than
     * WebdavException.
     */
    public WebdavIllegalRequestException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavIllegalRequestException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavIllegalRequestException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavIllegalRequestException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
