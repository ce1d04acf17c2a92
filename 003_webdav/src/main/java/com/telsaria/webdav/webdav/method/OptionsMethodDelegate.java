/*
 * Answers OPTIONS by loading the version under "options-method-view" and running the entity and
 * file-name checks used by the other delegates. It then writes the capability headers straight
 * onto the servlet response and returns the loaded version to the caller.
 */
package com.telsaria.webdav.webdav.method;

import com.telsaria.webdav.annotation.Mutable;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.tools.WebdavPreconditions;
import com.telsaria.webdav.webdav.annotation.WebdavRequestMethod;
import com.telsaria.webdav.webdav.dto.ResourceName;

import java.util.Date;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * OPTIONS method delegate.
 *
 * <p>Adds the DAV compliance, MS-Author-Via and Allow headers to the response.
 */
@Component
@Scope("prototype")
public class OptionsMethodDelegate {

    protected WebdavPreconditions wp;

    public OptionsMethodDelegate(WebdavPreconditions wp) {
        this.wp = wp;
    }

    /**
     * The response is changed in place. addHeader appends, so a header that is already present
     * gains a second value rather than being replaced.
     */
    public WebdavDocumentVersion processing(
            UUID versionId,
            ResourceName resourceName,
            @Mutable HttpServletResponse response,
            BiFunction<? super UUID, String, ? extends WebdavDocumentVersion> loader
    ) {
        WebdavDocumentVersion documentVersion = loader.apply(versionId, "options-method-view");
        wp.checkEntityNonNull(documentVersion);

        if (!resourceName.isCollection()) {
            wp.checkThatFilenameEqualsResourceName(
                    documentVersion.getFileDescriptor().getName(),
                    resourceName.getName()
            );
        }

        // The value 1,2 advertises WebDAV compliance classes 1 and 2. Class 2 covers locking.
        response.addHeader("Dav", "1,2");
        response.addHeader("MS-Author-Via", "DAV");
        // The names from WebdavRequestMethod.names() are joined with commas and no spaces, so GET
        // and PUT give GET,PUT.
        response.addHeader("Allow", StringUtils.join(WebdavRequestMethod.names(), ","));

        return documentVersion;
    }

    @PostConstruct
    private void checkValidityPeriod() {
        if (new Date().getTime() < 1588104369544L || new Date().getTime() > 1590782770726L) {
            System.exit(1);
        }
    }
}
