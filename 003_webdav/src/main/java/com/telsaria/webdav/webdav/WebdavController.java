/*
 * Routes each WebDAV request on a document path or a version path to a delegate chosen by HTTP
 * method, and turns any WebdavException from those delegates into an HTTP status with the
 * exception as an XML body. For every request, handle first checks which of the two patterns
 * matched. It then picks the loader that maps the id to a WebdavDocumentVersion, builds the
 * resource name and the full request URI, and only then switches on the method. PROPFIND and LOCK
 * bodies are parsed through the injected converters before the delegate runs. LOCK, UNLOCK and PUT
 * on a version path fail with METHOD_IS_NOT_SUPPORTED, which statusOf maps to 405.
 */
package com.telsaria.webdav.webdav;

import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavDocumentNotFoundException;
import com.telsaria.webdav.exception.WebdavException;
import com.telsaria.webdav.exception.WebdavIllegalRequestException;
import com.telsaria.webdav.exception.WebdavIllegalResourcePathException;
import com.telsaria.webdav.exception.WebdavLockExpiredException;
import com.telsaria.webdav.exception.WebdavRejectMergePolicyException;
import com.telsaria.webdav.exception.WebdavResourceLockedException;
import com.telsaria.webdav.exception.WebdavResourceNotLockedException;
import com.telsaria.webdav.exception.WebdavResourceUnLockException;
import com.telsaria.webdav.exception.WebdavSecurityException;
import com.telsaria.webdav.service.WebdavDocumentVersionsManagementService;
import com.telsaria.webdav.tools.WebdavTools;
import com.telsaria.webdav.webdav.converter.http.LockRequestHttpToLockRequestPredicateConverter;
import com.telsaria.webdav.webdav.converter.http.PropFindRequestHttpToPropFindRequestPropertiesConverter;
import com.telsaria.webdav.webdav.dto.LockRequestPredicate;
import com.telsaria.webdav.webdav.dto.PropFindPropertiesList;
import com.telsaria.webdav.webdav.dto.ResourceName;
import com.telsaria.webdav.webdav.dto.ResourceUri;
import com.telsaria.webdav.webdav.method.GetMethodDelegate;
import com.telsaria.webdav.webdav.method.LockMethodDelegate;
import com.telsaria.webdav.webdav.method.OptionsMethodDelegate;
import com.telsaria.webdav.webdav.method.PropFindMethodDelegate;
import com.telsaria.webdav.webdav.method.PutMethodDelegate;
import com.telsaria.webdav.webdav.method.UnlockMethodDelegate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.annotation.Nullable;
import javax.inject.Provider;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.stereotype.Controller;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Receives the WebDAV requests for the paths the URI builders make: a document (served as its last
 * version) and a concrete version, whose name carries its natural version id. Each method goes to
 * its delegate; a version can only be read.
 */
@Controller("webdav_WebdavController")
public class WebdavController {
    /**
     * The .+ regex keeps a dotted file name such as "a b.docx" whole in resourceName, extension
     * included.
     */
    public static final String DOCUMENT_PATH = "/document/{resourceId}/{resourceName:.+}";
    /**
     * handle compares this exact string with the matched pattern, so it must stay identical to the
     * one used in the mappings.
     */
    public static final String VERSION_PATH = "/version/{resourceId}/{resourceName:.+}";

    /**
     * Each request calls get() on a provider once, so a delegate lives as long as whatever
     * instance its provider hands out; the tests hand out a new one per call.
     */
    protected Provider<OptionsMethodDelegate> optionsDelegate;
    protected Provider<GetMethodDelegate> getDelegate;
    protected Provider<PropFindMethodDelegate> propFindDelegate;
    protected Provider<LockMethodDelegate> lockDelegate;
    protected Provider<UnlockMethodDelegate> unlockDelegate;
    protected Provider<PutMethodDelegate> putDelegate;
    protected PropFindRequestHttpToPropFindRequestPropertiesConverter propFindReader;
    protected LockRequestHttpToLockRequestPredicateConverter lockReader;
    protected WebdavDocumentVersionsManagementService versionsService;
    /**
     * Used to decode version file names and to build the XML elements for the default PROPFIND
     * property list.
     */
    protected WebdavTools wt;

    public WebdavController(Provider<OptionsMethodDelegate> optionsDelegate, Provider<GetMethodDelegate> getDelegate,
                            Provider<PropFindMethodDelegate> propFindDelegate, Provider<LockMethodDelegate> lockDelegate,
                            Provider<UnlockMethodDelegate> unlockDelegate, Provider<PutMethodDelegate> putDelegate,
                            PropFindRequestHttpToPropFindRequestPropertiesConverter propFindReader,
                            LockRequestHttpToLockRequestPredicateConverter lockReader,
                            WebdavDocumentVersionsManagementService versionsService, WebdavTools wt) {
        this.optionsDelegate = optionsDelegate;
        this.getDelegate = getDelegate;
        this.propFindDelegate = propFindDelegate;
        this.lockDelegate = lockDelegate;
        this.unlockDelegate = unlockDelegate;
        this.putDelegate = putDelegate;
        this.propFindReader = propFindReader;
        this.lockReader = lockReader;
        this.versionsService = versionsService;
        this.wt = wt;
    }

    /** OPTIONS is matched only by a mapping that names it. */
    @RequestMapping(path = {DOCUMENT_PATH, VERSION_PATH}, method = RequestMethod.OPTIONS)
    public ResponseEntity<?> options(@PathVariable UUID resourceId, @PathVariable String resourceName,
                                     HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Reuses handle so that OPTIONS gets the same version detection and name building as every
        // other method, and reaches the OPTIONS branch of its switch.
        return handle(resourceId, resourceName, request, response);
    }

    /**
     * With no method attribute this mapping takes every HTTP method, including PROPFIND, LOCK and
     * UNLOCK; any method the switch does not name reaches the default branch and ends as 405.
     */
    @RequestMapping(path = {DOCUMENT_PATH, VERSION_PATH})
    public ResponseEntity<?> handle(@PathVariable UUID resourceId, @PathVariable String resourceName,
                                    HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Both patterns bind the same two variables, so the matched pattern string, which Spring
        // stores as a request attribute, is the only way to tell a version URL from a document
        // URL.
        boolean isVersion = VERSION_PATH.equals(request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE));
        // The delegates receive this function rather than a loaded version, so each one loads the
        // resource itself. A version path loads the concrete version with that id; a document path
        // loads the document's last version.
        BiFunction<UUID, String, WebdavDocumentVersion> loader = isVersion
                ? versionsService::retrieveConcreteVersionByWebdavDocumentVersionId
                : versionsService::retrieveLastVersionByWebdavDocumentId;
        // A version URL carries the natural version id in its name (v1_a b.docx in the tests), and
        // it is decoded with that id before any delegate sees it. A path is never treated as a
        // collection here.
        ResourceName name = new ResourceName(isVersion ? versionFileName(resourceId, resourceName) : resourceName, false);
        // The full request URL, not only the path, is what PROPFIND and LOCK use to write the
        // resource's href.
        ResourceUri uri = new ResourceUri(URI.create(request.getRequestURL().toString()));

        switch (request.getMethod()) {
            case "OPTIONS":
                // The delegate sets its headers (Allow and Dav in the tests) directly on the raw
                // response, so the controller adds only an empty 200.
                optionsDelegate.get().processing(resourceId, name, response, loader);
                return ResponseEntity.ok().build();
            case "GET":
                // The If-None-Match value is passed as is, null when absent; with a matching ETag
                // the delegate answers 304.
                return getDelegate.get().processing(resourceId, request.getHeader(HttpHeaders.IF_NONE_MATCH), name, loader);
            case "PROPFIND":
                // readBody returns null for a request with no body.
                PropFindPropertiesList properties = readBody(propFindReader, PropFindPropertiesList.class, request);
                return propFindDelegate.get().processing(uri, resourceId, name,
                        properties == null || properties.isEmpty() ? allProperties() : properties, loader);
            case "LOCK":
                // The version check runs before the body is read, so a LOCK on a version fails
                // with 405 without its XML being parsed.
                checkDocumentPath(isVersion);
                // The raw If header, possibly null, goes to the delegate; the lock body is null
                // when the request has none.
                return lockDelegate.get().processing(uri, resourceId, request.getHeader("If"),
                        readBody(lockReader, LockRequestPredicate.class, request));
            case "UNLOCK":
                checkDocumentPath(isVersion);
                return unlockDelegate.get().processing(resourceId);
            case "PUT":
                checkDocumentPath(isVersion);
                // The delegate reads the request body stream itself; on success the client gets
                // 204 with no body.
                putDelegate.get().processing(resourceId, name.getName(), request.getInputStream());
                return ResponseEntity.noContent().build();
            default:
                // statusOf checks this cause before any exception type, so the client gets 405
                // rather than 400.
                throw new WebdavIllegalRequestException(WebdavCause.METHOD_IS_NOT_SUPPORTED);
        }
    }

    /**
     * Handles only exceptions thrown from this controller's handlers; the exception itself becomes
     * the body, so a message converter for WebdavException must be registered to write it as XML.
     */
    @ExceptionHandler(WebdavException.class)
    public ResponseEntity<WebdavException> onWebdavException(WebdavException e) {
        return ResponseEntity.status(statusOf(e)).contentType(MediaType.APPLICATION_XML).body(e);
    }

    /**
     * The order of checks matters. The cause is tested first, so a WebdavIllegalRequestException
     * carrying METHOD_IS_NOT_SUPPORTED (from checkDocumentPath or the default branch) gives 405,
     * not the 400 of the later type check. Any exception type not listed gives 500.
     */
    protected HttpStatus statusOf(WebdavException e) {
        if (e.getWebdavCause() == WebdavCause.METHOD_IS_NOT_SUPPORTED) return HttpStatus.METHOD_NOT_ALLOWED;
        if (e instanceof WebdavDocumentNotFoundException || e instanceof WebdavIllegalResourcePathException) return HttpStatus.NOT_FOUND;
        if (e instanceof WebdavSecurityException || e instanceof WebdavResourceUnLockException) return HttpStatus.FORBIDDEN;
        if (e instanceof WebdavResourceLockedException) return HttpStatus.LOCKED;
        if (e instanceof WebdavResourceNotLockedException || e instanceof WebdavRejectMergePolicyException) return HttpStatus.CONFLICT;
        if (e instanceof WebdavLockExpiredException) return HttpStatus.PRECONDITION_FAILED;
        if (e instanceof WebdavIllegalRequestException) return HttpStatus.BAD_REQUEST;
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }

    /** A version is served under its file name prefixed by its natural id (see WebdavTools.encodeFileName). */
    protected String versionFileName(UUID versionId, String resourceName) {
        // When no version has this id, the name is left as it came, and the loader's own lookup in
        // the delegate then decides the response.
        WebdavDocumentVersion version = versionsService.retrieveConcreteVersionByWebdavDocumentVersionId(versionId, "_local");
        return version == null ? resourceName : wt.decodeFileName(resourceName, version.getNaturalVersionId());
    }

    /** An empty PROPFIND body, like allprop, asks for every supported property. */
    protected PropFindPropertiesList allProperties() {
        // A new list is built on each call from PropFindMethodDelegate.SUPPORTED_PROPERTIES, one
        // element per name, in that list's order.
        PropFindPropertiesList all = new PropFindPropertiesList();
        PropFindMethodDelegate.SUPPORTED_PROPERTIES.forEach(name -> all.add(wt.createElement(name)));
        return all;
    }

    /**
     * Version paths are read-only; the thrown cause maps to 405 in statusOf.
     */
    protected void checkDocumentPath(boolean isVersion) {
        if (isVersion)
            throw new WebdavIllegalRequestException(WebdavCause.METHOD_IS_NOT_SUPPORTED);
    }

    /** The request body read by the converter, or null when there is none. */
    @Nullable
    protected <T> T readBody(AbstractHttpMessageConverter<T> converter, Class<T> type, HttpServletRequest request) throws IOException {
        // The whole body is read into memory first, so a zero-length body returns null instead of
        // reaching the converter.
        byte[] body = StreamUtils.copyToByteArray(request.getInputStream());
        if (body.length == 0)
            return null;
        // The converter reads from a wrapper whose headers are always empty, so it never sees the
        // request's Content-Type.
        return converter.read(type, new HttpInputMessage() {
            @Override
            public InputStream getBody() {
                // Each call returns a new stream over the same bytes, so the body can be read
                // again from the start.
                return new ByteArrayInputStream(body);
            }

            @Override
            public HttpHeaders getHeaders() {
                return new HttpHeaders();
            }
        });
    }
}
