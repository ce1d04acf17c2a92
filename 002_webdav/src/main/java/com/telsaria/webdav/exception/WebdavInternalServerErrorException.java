/*
 * Subclass of WebdavException that adds nothing beyond its type. Code and description come from
 * the WebdavCause each constructor passes up.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavInternalServerErrorException extends WebdavException {
    /**
     * As a RuntimeException subtype, it can be thrown without a throws clause on the methods it
     * passes through.
     */
    public WebdavInternalServerErrorException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavInternalServerErrorException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavInternalServerErrorException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavInternalServerErrorException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
