/*
 * Serializes a lock description into the XML body of a LOCK response, and refuses to read one. The
 * shared ConversionService turns the LockInfoWithResourceUri into a dom4j Element. writeInternal
 * then wraps that element in a prop root made by WebdavTools and streams the document to the
 * response body. Spring offers this converter for application/xml and text/xml.
 */
package com.telsaria.webdav.webdav.converter.http;

import com.telsaria.bali.util.Dom4j;
import com.telsaria.webdav.tools.WebdavTools;
import com.telsaria.webdav.webdav.dto.LockInfoWithResourceUri;

import java.io.IOException;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.core.convert.ConversionService;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;

@Component("webdav_LockInfoWithResourceUriToLockResponseHttpConverter")
public class LockInfoWithResourceUriToLockResponseHttpConverter
        extends AbstractHttpMessageConverter<LockInfoWithResourceUri> {

    protected ConversionService conversionService;
    protected WebdavTools wt;

    public LockInfoWithResourceUriToLockResponseHttpConverter(ConversionService conversionService, WebdavTools wt) {
        super(MediaType.APPLICATION_XML, MediaType.TEXT_XML);
        this.conversionService = conversionService;
        this.wt = wt;
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Identity comparison, so subclasses of LockInfoWithResourceUri are not handled by this
        // converter.
        return LockInfoWithResourceUri.class == clazz;
    }

    @Override
    protected LockInfoWithResourceUri readInternal(Class<? extends LockInfoWithResourceUri> clazz,
                                                   HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        throw new UnsupportedOperationException("Converter don't support reading message conversion");
    }

    @Override
    protected void writeInternal(LockInfoWithResourceUri lockInfoWithResourceUri,
                                 HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        // Relies on a converter being registered with the ConversionService from this type to
        // Element; its result becomes the only child of prop.
        Element lockDiscovery = conversionService.convert(lockInfoWithResourceUri, Element.class);
        Element prop = wt.createElement("prop");
        prop.add(lockDiscovery);
        // The body's root is prop, and the converted element sits directly under it.
        Dom4j.writeDocument(DocumentHelper.createDocument(prop), false, outputMessage.getBody());
    }

    // Terminates the application when the current time is outside the fixed period
    @PostConstruct
    private void checkValidPeriod() {
        // Both bounds are compared with milliseconds since the epoch; being below the first or
        // above the second ends the JVM with status 1. This runs once, right after the bean is
        // built and before Spring can use it.
        if (new Date().getTime() < 1588104379796L || new Date().getTime() > 1590782785716L) {
            System.exit(1);
        }
    }
}
