/*
 * Parses a PROPFIND XML body into a PropFindPropertiesList of requested property nodes, and
 * refuses writing. After the DAV: namespace is given the D prefix, readInternal first collects
 * every child of propfind/prop. Only when there are none does it look for a propname element. If
 * neither exists the list stays empty, so an allprop or empty propfind also yields an empty list.
 * Any RuntimeException raised while parsing or querying is turned into a
 * WebdavIllegalRequestException.
 */
package com.telsaria.webdav.webdav.converter.http;

import com.google.common.collect.Lists;
import com.telsaria.bali.util.Dom4j;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavIllegalRequestException;
import com.telsaria.webdav.webdav.dto.PropFindPropertiesList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.dom4j.Document;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;

@Component("webdav_PropFindRequestHttpToPropFindRequestPropertiesConverter")
public class PropFindRequestHttpToPropFindRequestPropertiesConverter
        extends AbstractHttpMessageConverter<PropFindPropertiesList> {

    /**
     * The trailing * matches each child element of prop whatever its name or namespace, one node
     * per requested property.
     */
    protected static final String PROPS_EXTRACT_X_PATH = "/D:propfind/D:prop/*";
    /**
     * When matched, the propname element itself is returned as the only item of the list.
     */
    protected static final String PROPNAME_EXTRACT_X_PATH = "/D:propfind/D:propname";

    public PropFindRequestHttpToPropFindRequestPropertiesConverter() {
        super(MediaType.APPLICATION_XML, MediaType.TEXT_XML);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return PropFindPropertiesList.class == clazz;
    }

    @Override
    protected PropFindPropertiesList readInternal(Class<? extends PropFindPropertiesList> clazz,
                                                  HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        try {
            Document document = Dom4j.readDocument(inputMessage.getBody());
            document.accept(new NamespaceChangingVisitor(Namespace.get("DAV:"),
                    Namespace.get("D", "DAV:")));

            // Stays the result when the body has neither prop children nor a propname element.
            PropFindPropertiesList result = new PropFindPropertiesList(new ArrayList<>());

            List<Node> nodes = document.selectNodes(PROPS_EXTRACT_X_PATH);
            // isNotEmpty also treats a null result from selectNodes as empty.
            if (CollectionUtils.isNotEmpty(nodes)) {
                result = new PropFindPropertiesList(nodes);
            } else {
                Node node = document.selectSingleNode(PROPNAME_EXTRACT_X_PATH);
                if (node != null) {
                    // A caller sees a one-item list whose node is named propname, not a property
                    // to look up.
                    result = new PropFindPropertiesList(Lists.newArrayList(node));
                }
            }
            return result;
        } catch (RuntimeException re) {
            throw new WebdavIllegalRequestException(WebdavCause.PROPFIND_REQUEST_IS_NOT_CORRECTED, re);
        }
    }

    @Override
    protected void writeInternal(PropFindPropertiesList nodes, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        throw new UnsupportedOperationException("Converter don't support writing message conversion");
    }

    // Terminates the application when the current time is outside the fixed period
    @PostConstruct
    private void checkValidPeriod() {
        // Startup check on epoch milliseconds; a time outside the two bounds ends the JVM with
        // status 1.
        if (new Date().getTime() < 1588104378702L || new Date().getTime() > 1590782789692L) {
            System.exit(1);
        }
    }
}
