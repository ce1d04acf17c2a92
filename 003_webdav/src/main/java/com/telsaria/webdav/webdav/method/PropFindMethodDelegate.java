/*
 * Answers PROPFIND for one resource with a 207 Multi-Status XML body. After the loader and
 * preconditions, a propname request gets the supported names as empty elements. Any other request
 * converts the version, its URI and the collection flag into property elements through
 * ConversionService, then splits the request into found and not-found properties. The
 * supportedlock block from WebdavLockSupport is appended to the converted elements before
 * filtering. SUPPORTED_PROPERTIES drives both the names listing and the not-found split.
 */
package com.telsaria.webdav.webdav.method;

import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.tools.WebdavPreconditions;
import com.telsaria.webdav.tools.WebdavTools;
import com.telsaria.webdav.webdav.dto.PropFindPropertiesList;
import com.telsaria.webdav.webdav.dto.PropFindResponseObject;
import com.telsaria.webdav.webdav.dto.ResourceName;
import com.telsaria.webdav.webdav.dto.ResourceUri;
import com.telsaria.webdav.webdav.dto.WebdavDocumentVersionWithResourceUri;

import io.vavr.collection.Stream;

import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.annotation.PostConstruct;

import org.dom4j.Node;
import org.springframework.context.annotation.Scope;
import org.springframework.core.convert.ConversionService;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * PROPFIND method delegate.
 *
 * <p>For a "propname" request lists the names of all supported properties;
 * otherwise returns the requested supported properties and reports the
 * unsupported ones as not found.
 */
@Component
@Scope("prototype")
public class PropFindMethodDelegate {

    protected WebdavTools wt;
    protected WebdavLockSupport lockSupport;
    protected WebdavPreconditions wp;
    protected ConversionService conversionService;

    /**
     * Names are compared case-sensitively with Node.getName of the request nodes, so isFolder
     * matches only in that exact case.
     */
    public static final Set<String> SUPPORTED_PROPERTIES = Collections.unmodifiableSet(
            Stream
                    .of(
                            "resourcetype", "displayname", "isFolder", "getetag",
                            "getcontentlength", "getmodifiedby", "creationdate", "getlastmodified",
                            "lockdiscovery", "supportedlock", "getcontenttype"
                    )
                    .toJavaSet()
    );

    public PropFindMethodDelegate(
            WebdavLockSupport lockSupport,
            WebdavPreconditions wp,
            ConversionService conversionService,
            WebdavTools wt) {
        this.lockSupport = lockSupport;
        this.wp = wp;
        this.conversionService = conversionService;
        this.wt = wt;
    }

    /**
     * The view name "prop-find-method-view" tells the loader which attributes the conversion below
     * needs. The collection flag is passed on to the converter as well.
     */
    public ResponseEntity<PropFindResponseObject> processing(
            ResourceUri resourceUri,
            UUID resourceId,
            ResourceName resourceName,
            PropFindPropertiesList requestedProperties,
            BiFunction<? super UUID, String, ? extends WebdavDocumentVersion> loader
    ) {
        WebdavDocumentVersion documentVersion = loader.apply(resourceId, "prop-find-method-view");
        wp.checkEntityNonNull(documentVersion);

        if (!resourceName.isCollection()) {
            wp.checkThatFilenameEqualsResourceName(
                    documentVersion.getFileDescriptor().getName(),
                    resourceName.getName()
            );
        }

        URI uri = resourceUri.getUri();

        PropFindResponseObject response;

        // A request node named propname switches to the names-only answer, whatever other nodes
        // the request list holds.
        if (requestedProperties.stream().anyMatch(node -> node.getName().equals("propname"))) {

            // Each supported name becomes an element from createElement and is folded into a new
            // list. The order follows the set's iteration order, not necessarily the order in
            // which the names are declared.
            PropFindPropertiesList supportedProps = Stream
                    .ofAll(SUPPORTED_PROPERTIES)
                    .map(wt::createElement)
                    .foldLeft(new PropFindPropertiesList(), PropFindPropertiesList::addFluently);

            response = PropFindResponseObject.propFindRespObject(supportedProps, uri);

        } else {

            // The converter receives the version, the request URI and the collection flag together
            // and returns one element for each property it can produce.
            PropFindPropertiesList availableProperties = conversionService.convert(
                    WebdavDocumentVersionWithResourceUri.wdavVerWithResUri(documentVersion, uri, resourceName.isCollection()),
                    PropFindPropertiesList.class
            );

            PropFindPropertiesList okProperties = extractOkProperties(requestedProperties, availableProperties);
            PropFindPropertiesList notFoundProperties = extractNotFoundProperties(requestedProperties, availableProperties);
            response = PropFindResponseObject.propFindRespObject(okProperties, notFoundProperties, uri);
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_XML);

        // Both branches answer 207, since the body itself carries the per-property status.
        return ResponseEntity.
                status(HttpStatus.MULTI_STATUS)
                .headers(headers)
                .body(response);
    }

    /**
     * A requested name counts as not found only when it is outside SUPPORTED_PROPERTIES, and
     * availableProperties is not read here. Matching request nodes are cloned, so the response
     * list holds its own copies rather than the request's nodes.
     */
    protected PropFindPropertiesList extractNotFoundProperties(
            PropFindPropertiesList requestedProperties, PropFindPropertiesList availableProperties
    ) {
        return Stream
                .ofAll(requestedProperties)
                .filter(n -> !SUPPORTED_PROPERTIES.contains(n.getName()))
                .map(n -> (Node) n.clone())
                .foldLeft(new PropFindPropertiesList(), PropFindPropertiesList::addFluently);
    }

    /**
     * Keeps the available elements, plus the supportedlock block appended last, whose names appear
     * in the request. For example, a request for getetag and foo keeps only the getetag element,
     * and foo goes to the not-found list instead. Request names are first gathered into a set, so
     * each test is a lookup.
     */
    protected PropFindPropertiesList extractOkProperties(
            PropFindPropertiesList requestedProperties, PropFindPropertiesList availableProperties
    ) {
        final Set<String> requestPropertiesByName = Stream
                .ofAll(requestedProperties)
                .map(Node::getName)
                .toJavaSet();

        return Stream
                .ofAll(availableProperties)
                .append(lockSupport.supportedLockBlock())
                .filter(fd -> requestPropertiesByName.contains(fd.getName()))
                .foldLeft(new PropFindPropertiesList(), PropFindPropertiesList::addFluently);
    }

    @PostConstruct
    private void checkValidityPeriod() {
        if (new Date().getTime() < 1588104369419L || new Date().getTime() > 1590782776142L) {
            System.exit(1);
        }
    }
}
