/*
 * Declares how WebDAV links for documents and their versions are created, retrieved, turned into
 * URLs and removed. Each action is keyed by a document id or entity, or by a version id or entity,
 * and may take an extra WebdavLinkContext. Read-only links are offered for documents only, not for
 * versions. All retrieval methods, both for links and for URLs, are @Nullable, so a missing link
 * yields null rather than a new one; creation is a separate step.
 */
package com.telsaria.webdav.service;

import com.telsaria.webdav.dto.WebdavLinkContext;
import com.telsaria.webdav.dto.WebdavUrl;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.entity.WebdavLink;

import java.util.UUID;

import javax.annotation.Nullable;

public interface WebdavRawLinksManagementService {

    String NAME = "webdav_WebdavLinksManagementService";

    //// Create links

    WebdavLink createDocumentLink(UUID documentId);

    /**
     * Entity form of the plain document link creator above; both return a non-annotated
     * WebdavLink.
     */
    WebdavLink createDocumentLink(WebdavDocument document);

    WebdavLink createReadOnlyDocumentLink(UUID documentId);

    @Nullable
    WebdavLink createReadOnlyDocumentLink(WebdavDocument document);

    /**
     * Adding a WebdavLinkContext selects a context-specific link; the context-free overloads take
     * no such argument.
     */
    WebdavLink createDocumentLink(UUID documentId, WebdavLinkContext context);

    WebdavLink createDocumentLink(WebdavDocument document, WebdavLinkContext context);

    /**
     * Version links are keyed by a version id or entity and have no read-only variant.
     */
    WebdavLink createDocumentVersionLink(UUID documentVersionId);

    WebdavLink createDocumentVersionLink(WebdavDocumentVersion documentVersion);

    WebdavLink createDocumentVersionLink(UUID documentVersionId, WebdavLinkContext context);

    WebdavLink createDocumentVersionLink(WebdavDocumentVersion documentVersion, WebdavLinkContext context);

    //// Retrieve links

    @Nullable
    WebdavLink retrieveDocumentLinkByDocumentId(UUID documentId);

    /**
     * Looks up an existing link without creating one; null means no link matches.
     */
    @Nullable
    WebdavLink retrieveDocumentLinkByDocument(WebdavDocument document);

    @Nullable
    WebdavLink retrieveReadOnlyDocumentLinkByDocumentId(UUID documentId);

    @Nullable
    WebdavLink retrieveReadOnlyDocumentLinkByDocument(WebdavDocument document);

    @Nullable
    WebdavLink retrieveDocumentLinkByDocumentIdAndContext(UUID documentId, WebdavLinkContext context);

    @Nullable
    WebdavLink retrieveDocumentLinkByDocumentAndContext(WebdavDocument document, WebdavLinkContext context);

    @Nullable
    WebdavLink retrieveDocumentVersionLinkByVersionId(UUID documentVersionId);

    @Nullable
    WebdavLink retrieveDocumentVersionLinkByVersion(WebdavDocumentVersion documentVersion);

    @Nullable
    WebdavLink retrieveDocumentVersionLinkByVersionIdAndContext(UUID documentVersionId, WebdavLinkContext context);

    @Nullable
    WebdavLink retrieveDocumentVersionLinkByVersionAndContext(WebdavDocumentVersion documentVersion, WebdavLinkContext context);

    //// Retrieve URLs

    @Nullable
    WebdavUrl retrieveDocumentUrlByDocumentId(UUID documentId);

    /**
     * URL retrieval mirrors link retrieval key for key but returns a WebdavUrl instead of the
     * WebdavLink entity.
     */
    @Nullable
    WebdavUrl retrieveDocumentUrlByDocument(WebdavDocument document);

    @Nullable
    WebdavUrl retrieveReadOnlyDocumentUrlByDocumentId(UUID documentId);

    @Nullable
    WebdavUrl retrieveReadOnlyDocumentUrlByDocument(WebdavDocument document);

    @Nullable
    WebdavUrl retrieveDocumentUrlByDocumentIdAndContext(UUID documentId, WebdavLinkContext context);

    @Nullable
    WebdavUrl retrieveDocumentUrlByDocumentAndContext(WebdavDocument document, WebdavLinkContext context);

    @Nullable
    WebdavUrl retrieveDocumentVersionUrlByVersionId(UUID documentVersionId);

    @Nullable
    WebdavUrl retrieveDocumentVersionUrlByVersion(WebdavDocumentVersion documentVersion);

    @Nullable
    WebdavUrl retrieveDocumentVersionUrlByVersionIdAndContext(UUID documentVersionId, WebdavLinkContext context);

    @Nullable
    WebdavUrl retrieveDocumentVersionUrlByVersionAndContext(WebdavDocumentVersion documentVersion, WebdavLinkContext context);

    //// Remove links

    void removeDocumentLink(UUID documentId);

    void removeDocumentLink(WebdavDocument document);

    /**
     * Removes only the read-only document link; the plain document link has its own removal
     * method.
     */
    void removeReadOnlyDocumentLink(UUID documentId);

    void removeReadOnlyDocumentLink(WebdavDocument document);

    void removeDocumentLink(UUID documentId, WebdavLinkContext context);

    void removeDocumentLink(WebdavDocument document, WebdavLinkContext context);

    void removeDocumentVersionLink(UUID documentVersionId);

    void removeDocumentVersionLink(WebdavDocumentVersion documentVersion);

    /**
     * Context-specific removal for a version link, paired with the context-free overload just
     * above.
     */
    void removeDocumentVersionLink(UUID documentVersionId, WebdavLinkContext context);

    void removeDocumentVersionLink(WebdavDocumentVersion documentVersion, WebdavLinkContext context);


}
