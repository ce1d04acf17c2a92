/*
 * Subtype of WebdavException that names the offending field. fieldName is stored by each
 * constructor, returned by getFieldName and added to the message under the key fieldName.
 */
package com.telsaria.webdav.exception;

import com.telsaria.cuba.core.global.SupportedByClient;

import java.util.HashMap;
import java.util.Map;

@SupportedByClient
public class WebdavResourceCorruptedException extends WebdavException {
    protected String fieldName;

    public WebdavResourceCorruptedException(WebdavCause webdavCause, String fieldName) {
        super(webdavCause);
        this.fieldName = fieldName;
    }

    /**
     * fieldName and message are both plain Strings. Swapping them still compiles and silently
     * mislabels the two values.
     */
    public WebdavResourceCorruptedException(WebdavCause webdavCause, String fieldName, String message) {
        super(webdavCause, message);
        this.fieldName = fieldName;
    }

    public WebdavResourceCorruptedException(WebdavCause webdavCause, String fieldName, Throwable causeEx) {
        super(webdavCause, causeEx);
        this.fieldName = fieldName;
    }

    public WebdavResourceCorruptedException(WebdavCause webdavCause, String fieldName, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    protected Map<String, Object> additionalMessageParams() {
        // Same copy-then-add step as the base map, so entry order here follows HashMap rather than
        // insertion.
        HashMap<String, Object> res = new HashMap<>(super.additionalMessageParams());
        res.put("fieldName", fieldName);
        return res;
    }
}
