/*
 * Subclass of WebdavException that only forwards its constructors. It pins its own serialization
 * version.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

@SupportedByClient
public class WebdavRejectMergePolicyException extends WebdavException {
    /**
     * A fixed serialVersionUID keeps the serialized form's version stable across recompiles.
     * Without it, Java derives one from the class structure.
     */
    private static final long serialVersionUID = -470009345534654445L;
    public WebdavRejectMergePolicyException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavRejectMergePolicyException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavRejectMergePolicyException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavRejectMergePolicyException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
