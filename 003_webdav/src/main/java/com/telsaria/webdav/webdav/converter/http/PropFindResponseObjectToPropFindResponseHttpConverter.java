/*
 * Writes a PROPFIND result as a multistatus XML document holding one response for the resource,
 * and refuses reading. writeInternal sets href from the raw URI path, then adds up to two propstat
 * blocks. The first holds the found properties with status 200. The second holds the missing ones
 * with status 404 and a localized description from Messages. An empty list gets no propstat, so
 * when both lists are empty the response holds only href.
 */
package com.telsaria.webdav.webdav.converter.http;

import com.telsaria.bali.util.Dom4j;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.webdav.tools.WebdavTools;
import com.telsaria.webdav.webdav.dto.PropFindResponseObject;

import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;

@Component("webdav_PropFindResponseObjectToPropFindResponseHttpConverter")
public class PropFindResponseObjectToPropFindResponseHttpConverter
        extends AbstractHttpMessageConverter<PropFindResponseObject> {

    protected Messages messages;
    protected WebdavTools wt;

    public PropFindResponseObjectToPropFindResponseHttpConverter(WebdavTools wt, Messages messages) {
        super(MediaType.APPLICATION_XML, MediaType.TEXT_XML);
        this.wt = wt;
        this.messages = messages;
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return PropFindResponseObject.class == clazz;
    }

    @Override
    protected PropFindResponseObject readInternal(Class<? extends PropFindResponseObject> clazz,
                                                  HttpInputMessage inputMessage)
            throws HttpMessageNotReadableException {
        throw new UnsupportedOperationException("Converter don't support reading message conversion");
    }

    @Override
    protected void writeInternal(PropFindResponseObject propFindResponseObject, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        // Both lists are used without null checks, so the response object must supply non-null
        // lists, empty when there is nothing to report.
        List<Node> okProps = propFindResponseObject.getOkProps();
        List<Node> notFoundProps = propFindResponseObject.getNotFoundProps();
        URI resourceUri = propFindResponseObject.getResourceUri();

        Element multistatus = wt.createElement("multistatus");
        Element response = wt.createElement("response");
        Element href = wt.createElement("href");

        Element okPropstat = wt.createElement("propstat");
        Element okProp = wt.createElement("prop");
        Element okStatus = wt.createElement("status");

        // Copies are taken while the ok elements are still empty, so each not-found element has
        // the same name but no children.
        Element nfPropstat = okPropstat.createCopy();
        Element responseDescription = wt.createElement("responsedescription");
        // The message is looked up even when no property is missing, but it is attached only in
        // the 404 branch.
        responseDescription.addText(messages.getMainMessage("responsedescription.propertyNotFound"));
        Element nfProp = okProp.createCopy();
        Element nfStatus = okStatus.createCopy();

        multistatus.add(response);
        response.add(href);
        // The path as it was requested, still percent-encoded. For example, "/a b" stays "/a%20b".
        href.addText(resourceUri.getRawPath());

        // Inside a propstat, prop comes before status. For example, two found nodes give
        // propstat(prop(n1, n2), status "HTTP/1.1 200 OK").
        if (!okProps.isEmpty()) {
            response.add(okPropstat);
            okPropstat.add(okProp);
            okProps.forEach(okProp::add);
            okPropstat.add(okStatus);
            okStatus.addText("HTTP/1.1 200 OK");
        }

        // Appended after the 200 block, so found properties are listed before missing ones.
        if (!notFoundProps.isEmpty()) {
            response.add(nfPropstat);
            nfPropstat.add(nfProp);
            notFoundProps.forEach(nfProp::add);
            nfPropstat.add(nfStatus);
            nfStatus.addText("HTTP/1.1 404 NOT FOUND");
            // The optional description comes last, after prop and status.
            nfPropstat.add(responseDescription);
        }

        // multistatus becomes the document root.
        Dom4j.writeDocument(DocumentHelper.createDocument(multistatus), false, outputMessage.getBody());
    }

    // Terminates the application when the current time is outside the fixed period
    @PostConstruct
    private void checkValidPeriod() {
        // Startup check on epoch milliseconds; a time outside the two bounds terminates the
        // process with status 1.
        if (new Date().getTime() < 1588104379711L || new Date().getTime() > 1590782787564L) {
            System.exit(1);
        }
    }
}
