/*
 * Declares how WebDAV URLs are looked up for a document in three ways: the document URL, the URL
 * of a concrete version, and the URL of the last version. Each is keyed by a document id or
 * entity, a version id or entity, or a file descriptor id or entity. Every URL lookup is
 * @Nullable. The concrete-version group also accepts a document plus a natural version number. A
 * separate method resolves the application for a version and protocol type, and it is declared
 * without @Nullable.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.webdav.dto.Application;
import com.telsaria.webdav.dto.ApplicationProtocolType;
import com.telsaria.webdav.dto.WebdavUrl;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.util.UUID;

import javax.annotation.Nullable;

public interface WebdavUrlManagementService {

    String NAME = "webdav_WebdavUrlManagementService";

    //// Retrieve document URL

    @Nullable
    WebdavUrl retrieveDocumentUrlByWebdavDocumentId(UUID documentId);

    /**
     * Entity form of the document URL lookup by id; these lookups name the document rather than a
     * specific version.
     */
    @Nullable
    WebdavUrl retrieveDocumentUrlByWebdavDocument(WebdavDocument document);

    @Nullable
    WebdavUrl retrieveDocumentUrlByWebdavDocumentVersionId(UUID documentVersionId);

    @Nullable
    WebdavUrl retrieveDocumentUrlByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    @Nullable
    WebdavUrl retrieveDocumentUrlByFileDescriptorId(UUID fileDescriptorId);

    @Nullable
    WebdavUrl retrieveDocumentUrlByFileDescriptor(FileDescriptor fileDescriptor);

    //// Retrieve URL for a concrete version

    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentVersionId(UUID documentVersionId);

    /**
     * Takes the version entity itself, so the URL points at that concrete version rather than at
     * the document in general.
     */
    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    /**
     * Selects the version by the document id plus a boxed Long natural version number, instead of
     * a version id.
     */
    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentIdAndNaturalVersion(UUID documentId, Long version);

    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentAndNaturalVersion(WebdavDocument document, Long version);

    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByFileDescriptorId(UUID fileDescriptorId);

    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByFileDescriptor(FileDescriptor fileDescriptor);

    //// Retrieve URL for the last version

    @Nullable
    WebdavUrl retrieveLastVersionUrlByWebdavDocumentId(UUID documentId);

    /**
     * Last-version lookups take the same six keys as the other groups, including a version, from
     * which the document's last version is then addressed.
     */
    @Nullable
    WebdavUrl retrieveLastVersionUrlByWebdavDocument(WebdavDocument document);

    @Nullable
    WebdavUrl retrieveLastVersionUrlByWebdavDocumentVersionId(UUID documentVersionId);

    @Nullable
    WebdavUrl retrieveLastVersionUrlByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    @Nullable
    WebdavUrl retrieveLastVersionUrlByFileDescriptorId(UUID fileDescriptorId);

    @Nullable
    WebdavUrl retrieveLastVersionUrlByFileDescriptor(FileDescriptor fileDescriptor);

    //// Resolving Applications

    /**
     * Resolve effective application for the given document version and application protocol type
     *
     * @param documentVersion     document version for which the application should be resolved
     * @param applicationProtocol type of application protocol
     * @return found application
     */
    Application resolveEffectiveApplication(WebdavDocumentVersion documentVersion, ApplicationProtocolType applicationProtocol);

}
