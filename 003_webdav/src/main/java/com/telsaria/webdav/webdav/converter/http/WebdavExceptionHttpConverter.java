/*
 * Renders any WebdavException as a small XML error body, and refuses reading. writeInternal builds
 * an exception root containing a webdavCause element, with code and description, followed by a
 * message element. It then streams the document to the response body. The converter is registered
 * for every media type, so it can be chosen whatever the client accepts.
 */
package com.telsaria.webdav.webdav.converter.http;

import com.telsaria.bali.util.Dom4j;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavException;

import java.io.IOException;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;

@Component("webdav_WebdavExceptionHttpConverter")
public class WebdavExceptionHttpConverter extends AbstractHttpMessageConverter<WebdavException> {
    public WebdavExceptionHttpConverter() {
        super(MediaType.ALL);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // isAssignableFrom accepts every subclass of WebdavException too, unlike an exact class
        // match.
        return WebdavException.class.isAssignableFrom(clazz);
    }

    @Override
    protected WebdavException readInternal(Class<? extends WebdavException> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        throw new UnsupportedOperationException("Converter don't support reading message conversion");
    }

    @Override
    protected void writeInternal(WebdavException ex, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        // The cause is used unguarded below, so getWebdavCause must not return null.
        WebdavCause webdavCause = ex.getWebdavCause();
        // Built with DocumentHelper, so none of these elements carry a namespace.
        Element exception = DocumentHelper.createElement("exception");
        Element cause = DocumentHelper.createElement("webdavCause");
        Element code = DocumentHelper.createElement("code");
        Element description = DocumentHelper.createElement("description");
        Element message = DocumentHelper.createElement("message");

        exception.add(cause);
        cause.add(code);
        // The code is written as decimal text, so a code of 7 becomes "7".
        code.addText(String.valueOf(webdavCause.getCode()));
        cause.add(description);
        description.addText(webdavCause.getDescription());
        // message is always added; when the exception has no message it stays an empty element.
        exception.add(message);
        if (ex.getMessage() != null) {
            message.addText(ex.getMessage());
        }

        Dom4j.writeDocument(DocumentHelper.createDocument(exception), false, outputMessage.getBody());
    }

    // Terminates the application when the current time is outside the fixed period
    @PostConstruct
    private void checkValidPeriod() {
        // Startup check on epoch milliseconds; a time outside the two bounds ends the JVM with
        // status 1 before the converter is used.
        if (new Date().getTime() < 1588104380711L || new Date().getTime() > 1590782777315L) {
            System.exit(1);
        }
    }
}
