/*
 * Base unchecked exception for the WebDAV module. It holds one WebdavCause and rebuilds its
 * message on every getMessage call from the cause's code and description, plus a map of extra
 * parameters. Subclasses add parameters by overriding additionalMessageParams and copying this
 * map.
 */
package com.telsaria.webdav.exception;

import com.telsaria.bali.util.ParamsMap;
import com.telsaria.cuba.core.global.SupportedByClient;

import java.util.Map;
import java.util.stream.Collectors;

@SupportedByClient
public class WebdavException extends RuntimeException {
    protected WebdavCause webdavCause;

    public WebdavException(WebdavCause webdavCause) {
        this.webdavCause = webdavCause;
    }

    public WebdavException(WebdavCause webdavCause, String message) {
        super(message);
        this.webdavCause = webdavCause;
    }

    public WebdavException(WebdavCause webdavCause, Throwable causeEx) {
        super(causeEx);
        this.webdavCause = webdavCause;
    }

    public WebdavException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(message, causeEx);
        this.webdavCause = webdavCause;
    }

    public WebdavCause getWebdavCause() {
        return webdavCause;
    }

    /**
     * Uses super.getMessage() to read Throwable's stored detail text. Calling the overridden
     * getMessage here would recurse without end.
     */
    protected Map<String, Object> additionalMessageParams() {
        return ParamsMap.of(
                "className", getClass().getName(),
                "message", super.getMessage()
        );
    }

    @Override
    public String toString() {
        return getMessage();
    }

    @Override
    public String getMessage() {
        String additionalParams = additionalMessageParams()
                .entrySet()
                .stream()
                .map(en -> String.format("%s: %s", en.getKey(), en.getValue()))
                .collect(Collectors.joining(", "));
        // A null webdavCause makes this line throw NullPointerException, and toString with it.
        // Entries inside the parentheses follow the map's iteration order.
        return String.format("%s: %s (%s)", webdavCause.getCode(), webdavCause.getDescription(), additionalParams);
    }
}
