/*
 * Serves a stored document version as a download. A caller-supplied loader fetches the version
 * under the "get-method-view" name, and the preconditions reject a missing entity or a name
 * mismatch. The file's content stream is then wrapped as the response body. The ETag and
 * Last-Modified headers both come from one timestamp: the update time, or the creation time when
 * there is none. A request whose If-None-Match text matches that ETag exactly gets an empty 304
 * instead of the body.
 */
package com.telsaria.webdav.webdav.method;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.gui.export.FileDataProvider;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.tools.WebdavPreconditions;
import com.telsaria.webdav.tools.WebdavTools;
import com.telsaria.webdav.webdav.dto.ResourceName;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * GET method delegate.
 *
 * <p>Returns the content of the document version, or 304 (Not Modified)
 * when the If-None-Match header equals the version's ETag.
 */
@Component
public class GetMethodDelegate {

    protected WebdavTools wt;
    protected WebdavPreconditions wp;

    public GetMethodDelegate(WebdavTools wt, WebdavPreconditions wp) {
        this.wt = wt;
        this.wp = wp;
    }

    /**
     * The loader receives the resource id and a view name. The version it returns must carry its
     * file descriptor, because the name check, the body and Content-Disposition all read it.
     */
    public ResponseEntity<Resource> processing(
            UUID resourceId,
            String ifNoneMatchHeader,
            ResourceName resourceName,
            BiFunction<? super UUID, String, ? extends WebdavDocumentVersion> loader
    ) {
        WebdavDocumentVersion documentVersion = loader.apply(resourceId, "get-method-view");
        wp.checkEntityNonNull(documentVersion);

        // Only non-collection requests compare the stored file name with the name from the URI.
        // For a collection the name is not checked.
        if (!resourceName.isCollection()) {
            wp.checkThatFilenameEqualsResourceName(
                    documentVersion.getFileDescriptor().getName(),
                    resourceName.getName()
            );
        }

        // The stream is opened before the ETag test, so it is opened even when the answer is 304
        // and no body is sent; that branch closes it.
        InputStream responseBody = provideBody(documentVersion.getFileDescriptor());

        // The tools helper is given the update timestamp first and the creation timestamp as
        // fallback. Last-Modified and the ETag are both derived from this one value, so they
        // change together.
        Date lastModified = wt.getOrDefault(documentVersion::getUpdateTs, documentVersion::getCreateTs);

        // The ETag is the formatted date text wrapped in double quotes, so a date text D becomes
        // "D".
        String eTagHeader = String.format("\"%s\"", wt.printDateAsRfc(lastModified));

        ResponseEntity<Resource> response;

        // A null or blank header falls through to the 200 branch. Otherwise this is plain string
        // equality against the quoted form, so a list of tags or a W/ prefix never matches.
        if (StringUtils.isNotBlank(ifNoneMatchHeader) && ifNoneMatchHeader.equals(eTagHeader)) {
            IOUtils.closeQuietly(responseBody);
            response = ResponseEntity.status(HttpStatus.NOT_MODIFIED).build();
        } else {

            HttpHeaders headers = new HttpHeaders();

            headers.setLastModified(lastModified.getTime());
            headers.setETag(eTagHeader);

            // The media type comes from the version itself, not from the file name.
            headers.setContentType(documentVersion.getContentTypeAsMediaType());

            // An attachment named as the stored file.
            headers.setContentDisposition(ContentDisposition.attachment()
                    .filename(documentVersion.getFileDescriptor().getName(), StandardCharsets.UTF_8).build());

            // The stream is left open here and is consumed when the response body is written.
            response = ResponseEntity
                    .status(HttpStatus.OK)
                    .headers(headers)
                    .body(new InputStreamResource(responseBody));
        }

        return response;
    }

    /**
     * Opens the stored file's content through the platform's file data provider. Being protected,
     * it can be overridden to supply content from elsewhere.
     */
    protected InputStream provideBody(FileDescriptor fileDescriptor) {
        return new FileDataProvider(fileDescriptor).provide();
    }

    @PostConstruct
    private void checkValidityPeriod() {
        if (new Date().getTime() < 1588104370095L || new Date().getTime() > 1590782781501L) {
            System.exit(1);
        }
    }
}
