/*
 * Turns the checks on loaded resources into either a yes-or-no answer or an exception of the
 * WebDAV exception family. The does...Exist methods only test for null, so callers such as the
 * security tools can treat a missing entity as a separate case. The check methods return nothing
 * on success and throw on the first failed rule, each with its own WebdavCause. Those causes say
 * whether the resource was not found, whether the request path does not match, or whether an
 * entity was loaded without data it needs. Only checkDataIsLoaded uses the persistence tools.
 */
package com.telsaria.webdav.tools;

import com.telsaria.cuba.core.PersistenceTools;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavDocumentNotFoundException;
import com.telsaria.webdav.exception.WebdavIllegalResourcePathException;
import com.telsaria.webdav.exception.WebdavResourceCorruptedException;

import java.util.Objects;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

/**
 * Existence tests and the checks that turn a missing or broken resource into a WebdavException.
 */
@Component("webdav_WebdavPreconditions")
public class WebdavPreconditions {
    protected PersistenceTools persistenceTools;

    /**
     * The persistence tools are used only to ask whether an attribute of a loaded entity was
     * fetched.
     */
    public WebdavPreconditions(PersistenceTools persistenceTools) {
        this.persistenceTools = persistenceTools;
    }

    public boolean doesDocumentExist(@Nullable WebdavDocument document) {
        return document != null;
    }

    public boolean doesDocumentVersionExist(@Nullable WebdavDocumentVersion documentVersion) {
        return documentVersion != null;
    }

    public boolean doesFileDescriptorExist(@Nullable FileDescriptor fileDescriptor) {
        return fileDescriptor != null;
    }

    public void checkEntityNonNull(@Nullable Object entity) {
        // A null entity is reported as not found in the database.
        if (entity == null)
            throw new WebdavDocumentNotFoundException(WebdavCause.RESOURCE_NOT_FOUND_DB);
    }

    public void checkLastDocumentVersionExists(@Nullable WebdavDocumentVersion lastVersion) {
        // A null last version is reported with its own cause so it can be told apart from a
        // missing document.
        if (!doesDocumentVersionExist(lastVersion))
            throw new WebdavDocumentNotFoundException(WebdavCause.LAST_VERSION_DOESNT_EXIST);
    }

    public void checkThatFilenameEqualsResourceName(String fileName, String resourceName) {
        // The comparison is exact and case-sensitive; two nulls pass, while a null paired with a
        // name fails.
        if (!Objects.equals(fileName, resourceName))
            throw new WebdavIllegalResourcePathException(WebdavCause.REQUEST_FILENAME_NOT_EQUAL_FILENAME_IN_DB);
    }

    public void checkNotNullArgument(@Nullable Object value, String fieldName) {
        // The field name travels with the exception so it shows which attribute was missing.
        if (value == null)
            throw new WebdavResourceCorruptedException(WebdavCause.RESOURCE_IS_CORRUPTED, fieldName);
    }

    /** Every named attribute must have been fetched with the entity. */
    public void checkDataIsLoaded(Object entity, String... properties) {
        // Stops at the first attribute that was not fetched and reports only that one; passing no
        // properties always succeeds.
        for (String property : properties) {
            if (!persistenceTools.isLoaded(entity, property))
                throw new WebdavResourceCorruptedException(WebdavCause.RESOURCE_IS_CORRUPTED, property);
        }
    }
}
