/*
 * Creates, finds and removes WebdavLink records that tie a document or a document version to a
 * context, and gives out URLs only when a matching link exists. Every public overload funnels into
 * three helpers, create, retrieve and remove, keyed by an entity type constant, an entity id and a
 * context map. Overloads that take an entity pass only its id on, so a null entity throws
 * NullPointerException. Creation first resolves the target through the documents or versions
 * service, while retrieval and removal use the id as given. URLs for plain and context links come
 * from the URL service, and the read-only URL is built here.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.webdav.builder.WebdavUriBuilder;
import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.config.WebdavServerConfig;
import com.telsaria.webdav.dto.ApplicationProtocolType;
import com.telsaria.webdav.dto.WebdavLinkContext;
import com.telsaria.webdav.dto.WebdavUrl;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.entity.WebdavLink;
import com.telsaria.webdav.tools.WebdavTools;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

/**
 * Keeps link records for documents and versions: the entity's type and id, and the link's context
 * as JSON ("{}" without one; a read-only document link has {"readOnly":true}). Creating a link that
 * exists returns it; a URL is given only for a document or version that has its link.
 */
@Service(WebdavRawLinksManagementService.NAME)
public class WebdavRawLinksManagementServiceBean implements WebdavRawLinksManagementService {
    /**
     * Stored in the link's entityType and used in every lookup, so a document link and a version
     * link with the same id never match each other.
     */
    protected static final String DOCUMENT = "webdav$WebdavDocument";
    protected static final String VERSION = "webdav$WebdavDocumentVersion";
    /**
     * Both maps are immutable and shared by all calls; setContextAsMap and the probe in retrieve
     * receive them as they are.
     */
    protected static final Map<String, Object> NO_CONTEXT = Collections.emptyMap();
    /**
     * A read-only document link differs from a plain one only by this context, so both can exist
     * for one document as separate records.
     */
    protected static final Map<String, Object> READ_ONLY = Collections.singletonMap("readOnly", true);

    protected DataManager dataManager;
    protected Metadata metadata;
    protected WebdavDocumentsManagementService documentsService;
    protected WebdavDocumentVersionsManagementService versionsService;
    protected WebdavUrlManagementService urlService;
    protected WebdavTools wtools;
    protected WebdavConfig webdavConfig;
    protected WebdavServerConfig serverConfig;

    public WebdavRawLinksManagementServiceBean(DataManager dataManager, Metadata metadata,
                                               WebdavDocumentsManagementService documentsService,
                                               WebdavDocumentVersionsManagementService versionsService,
                                               WebdavUrlManagementService urlService, WebdavTools wtools,
                                               WebdavConfig webdavConfig, WebdavServerConfig serverConfig) {
        this.dataManager = dataManager;
        this.metadata = metadata;
        this.documentsService = documentsService;
        this.versionsService = versionsService;
        this.urlService = urlService;
        this.wtools = wtools;
        this.webdavConfig = webdavConfig;
        this.serverConfig = serverConfig;
    }

    //// Create links

    @Override
    public WebdavLink createDocumentLink(UUID documentId) {
        // The id given to create is the one read back from the loaded document, so a link is made
        // only after the documents service has loaded the document with the "_local" view.
        return create(DOCUMENT, existingDocumentId(documentId), NO_CONTEXT);
    }

    @Override
    public WebdavLink createDocumentLink(WebdavDocument document) {
        return createDocumentLink(document.getId());
    }

    @Override
    public WebdavLink createReadOnlyDocumentLink(UUID documentId) {
        // Returns the existing read-only link if there is one, otherwise commits a new one; a
        // plain link for the same document is left alone.
        return create(DOCUMENT, existingDocumentId(documentId), READ_ONLY);
    }

    @Nullable
    @Override
    public WebdavLink createReadOnlyDocumentLink(WebdavDocument document) {
        return createReadOnlyDocumentLink(document.getId());
    }

    @Override
    public WebdavLink createDocumentLink(UUID documentId, WebdavLinkContext context) {
        // The caller's context map is stored and matched as given, so each distinct context gives
        // its own link record for the document.
        return create(DOCUMENT, existingDocumentId(documentId), context.getContext());
    }

    @Override
    public WebdavLink createDocumentLink(WebdavDocument document, WebdavLinkContext context) {
        return createDocumentLink(document.getId(), context);
    }

    @Override
    public WebdavLink createDocumentVersionLink(UUID documentVersionId) {
        // Versions are resolved through the versions service in the same way, with the "_local"
        // view, before a link is made.
        return create(VERSION, existingVersionId(documentVersionId), NO_CONTEXT);
    }

    @Override
    public WebdavLink createDocumentVersionLink(WebdavDocumentVersion documentVersion) {
        return createDocumentVersionLink(documentVersion.getId());
    }

    @Override
    public WebdavLink createDocumentVersionLink(UUID documentVersionId, WebdavLinkContext context) {
        return create(VERSION, existingVersionId(documentVersionId), context.getContext());
    }

    @Override
    public WebdavLink createDocumentVersionLink(WebdavDocumentVersion documentVersion, WebdavLinkContext context) {
        return createDocumentVersionLink(documentVersion.getId(), context);
    }

    //// Retrieve links

    @Nullable
    @Override
    public WebdavLink retrieveDocumentLinkByDocumentId(UUID documentId) {
        // Matches only the link with no context; read-only links and other context links of the
        // same document are not returned.
        return retrieve(DOCUMENT, documentId, NO_CONTEXT);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentLinkByDocument(WebdavDocument document) {
        return retrieveDocumentLinkByDocumentId(document.getId());
    }

    @Nullable
    @Override
    public WebdavLink retrieveReadOnlyDocumentLinkByDocumentId(UUID documentId) {
        return retrieve(DOCUMENT, documentId, READ_ONLY);
    }

    @Nullable
    @Override
    public WebdavLink retrieveReadOnlyDocumentLinkByDocument(WebdavDocument document) {
        return retrieveReadOnlyDocumentLinkByDocumentId(document.getId());
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentLinkByDocumentIdAndContext(UUID documentId, WebdavLinkContext context) {
        // The context must equal the stored one in its serialized form, so a link stored with a
        // different context map is not found.
        return retrieve(DOCUMENT, documentId, context.getContext());
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentLinkByDocumentAndContext(WebdavDocument document, WebdavLinkContext context) {
        return retrieveDocumentLinkByDocumentIdAndContext(document.getId(), context);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentVersionLinkByVersionId(UUID documentVersionId) {
        // Looks only among version links; a document link with the same id is never returned.
        return retrieve(VERSION, documentVersionId, NO_CONTEXT);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentVersionLinkByVersion(WebdavDocumentVersion documentVersion) {
        return retrieveDocumentVersionLinkByVersionId(documentVersion.getId());
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentVersionLinkByVersionIdAndContext(UUID documentVersionId, WebdavLinkContext context) {
        return retrieve(VERSION, documentVersionId, context.getContext());
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentVersionLinkByVersionAndContext(WebdavDocumentVersion documentVersion, WebdavLinkContext context) {
        return retrieveDocumentVersionLinkByVersionIdAndContext(documentVersion.getId(), context);
    }

    //// Retrieve URLs

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByDocumentId(UUID documentId) {
        // The URL depends only on the document id. The link check decides whether one is given out
        // at all, and null means there is no plain link.
        return retrieveDocumentLinkByDocumentId(documentId) == null ? null
                : urlService.retrieveDocumentUrlByWebdavDocumentId(documentId);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByDocument(WebdavDocument document) {
        return retrieveDocumentUrlByDocumentId(document.getId());
    }

    @Nullable
    @Override
    public WebdavUrl retrieveReadOnlyDocumentUrlByDocumentId(UUID documentId) {
        // Needs the read-only link, since a plain link alone does not count here. The URL is built
        // locally instead of by the URL service.
        return retrieveReadOnlyDocumentLinkByDocumentId(documentId) == null ? null : readOnlyDocumentUrl(documentId);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveReadOnlyDocumentUrlByDocument(WebdavDocument document) {
        return retrieveReadOnlyDocumentUrlByDocumentId(document.getId());
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByDocumentIdAndContext(UUID documentId, WebdavLinkContext context) {
        // The context only gates the answer: the URL returned is the same one the context-free
        // method gives.
        return retrieveDocumentLinkByDocumentIdAndContext(documentId, context) == null ? null
                : urlService.retrieveDocumentUrlByWebdavDocumentId(documentId);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByDocumentAndContext(WebdavDocument document, WebdavLinkContext context) {
        return retrieveDocumentUrlByDocumentIdAndContext(document.getId(), context);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentVersionUrlByVersionId(UUID documentVersionId) {
        // The same gate applies to versions, and the URL service returns the URL of that concrete
        // version.
        return retrieveDocumentVersionLinkByVersionId(documentVersionId) == null ? null
                : urlService.retrieveConcreteVersionUrlByWebdavDocumentVersionId(documentVersionId);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentVersionUrlByVersion(WebdavDocumentVersion documentVersion) {
        return retrieveDocumentVersionUrlByVersionId(documentVersion.getId());
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentVersionUrlByVersionIdAndContext(UUID documentVersionId, WebdavLinkContext context) {
        return retrieveDocumentVersionLinkByVersionIdAndContext(documentVersionId, context) == null ? null
                : urlService.retrieveConcreteVersionUrlByWebdavDocumentVersionId(documentVersionId);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentVersionUrlByVersionAndContext(WebdavDocumentVersion documentVersion, WebdavLinkContext context) {
        return retrieveDocumentVersionUrlByVersionIdAndContext(documentVersion.getId(), context);
    }

    //// Remove links

    @Override
    public void removeDocumentLink(UUID documentId) {
        // Does nothing when no matching link exists, and links with other contexts stay in place.
        remove(retrieveDocumentLinkByDocumentId(documentId));
    }

    @Override
    public void removeDocumentLink(WebdavDocument document) {
        removeDocumentLink(document.getId());
    }

    @Override
    public void removeReadOnlyDocumentLink(UUID documentId) {
        remove(retrieveReadOnlyDocumentLinkByDocumentId(documentId));
    }

    @Override
    public void removeReadOnlyDocumentLink(WebdavDocument document) {
        removeReadOnlyDocumentLink(document.getId());
    }

    @Override
    public void removeDocumentLink(UUID documentId, WebdavLinkContext context) {
        remove(retrieveDocumentLinkByDocumentIdAndContext(documentId, context));
    }

    @Override
    public void removeDocumentLink(WebdavDocument document, WebdavLinkContext context) {
        removeDocumentLink(document.getId(), context);
    }

    @Override
    public void removeDocumentVersionLink(UUID documentVersionId) {
        remove(retrieveDocumentVersionLinkByVersionId(documentVersionId));
    }

    @Override
    public void removeDocumentVersionLink(WebdavDocumentVersion documentVersion) {
        removeDocumentVersionLink(documentVersion.getId());
    }

    @Override
    public void removeDocumentVersionLink(UUID documentVersionId, WebdavLinkContext context) {
        remove(retrieveDocumentVersionLinkByVersionIdAndContext(documentVersionId, context));
    }

    @Override
    public void removeDocumentVersionLink(WebdavDocumentVersion documentVersion, WebdavLinkContext context) {
        removeDocumentVersionLink(documentVersion.getId(), context);
    }

    //// Helpers

    protected UUID existingDocumentId(UUID documentId) {
        // Loads the document and returns its id, so creating a link depends on the documents
        // service finding it.
        return documentsService.retrieveDocumentByWebdavDocumentIdNN(documentId, "_local").getId();
    }

    protected UUID existingVersionId(UUID documentVersionId) {
        return versionsService.retrieveConcreteVersionByWebdavDocumentVersionIdNN(documentVersionId, "_local").getId();
    }

    /**
     * Repeating a type, id and context returns the stored link without committing again. Only a
     * new combination is committed, and the committed instance is returned.
     */
    protected WebdavLink create(String entityType, UUID entityId, Map<String, Object> context) {
        // Looking up first keeps repeated create calls from adding duplicate records for one
        // combination.
        WebdavLink existing = retrieve(entityType, entityId, context);
        if (existing != null)
            return existing;
        WebdavLink link = metadata.create(WebdavLink.class);
        link.setEntityType(entityType);
        link.setEntityId(entityId);
        link.setContextAsMap(context);
        return dataManager.commit(link);
    }

    @Nullable
    protected WebdavLink retrieve(String entityType, UUID entityId, Map<String, Object> context) {
        // The map is turned into its stored column form through a throwaway WebdavLink that is
        // never committed. The query therefore compares against the same text that setContextAsMap
        // produces when a link is created.
        WebdavLink probe = metadata.create(WebdavLink.class);
        probe.setContextAsMap(context);
        // Returns null when no link matches all three values.
        return dataManager.load(LoadContext.create(WebdavLink.class).setQuery(LoadContext.createQuery(
                "select l from webdav$WebdavLink l where l.entityType = :entityType and l.entityId = :entityId "
                        + "and l.context = :context")
                .setParameter("entityType", entityType)
                .setParameter("entityId", entityId)
                .setParameter("context", probe.getContext())));
    }

    protected void remove(@Nullable WebdavLink link) {
        // Null is accepted so the remove methods can pass a lookup result straight in.
        if (link != null)
            dataManager.remove(link);
    }

    /**
     * The document's URL with the read-only protocol, whatever the user's rights.
     */
    @Nullable
    protected WebdavUrl readOnlyDocumentUrl(UUID documentId) {
        // The last version is loaded with the "documentVersion-file-view" view before it goes to
        // application resolution and the builder. A document without a last version gives null.
        WebdavDocumentVersion lastVersion = versionsService.retrieveLastVersionByWebdavDocumentId(documentId, "documentVersion-file-view");
        if (lastVersion == null)
            return null;
        // The application is resolved for the read-only protocol from the last version, and the
        // same protocol is set on the builder.
        return new WebdavUrl(WebdavUriBuilder.documentUriBuilder(wtools, webdavConfig, serverConfig)
                .application(urlService.resolveEffectiveApplication(lastVersion, ApplicationProtocolType.READ_ONLY))
                .applicationProtocol(ApplicationProtocolType.READ_ONLY)
                .version(lastVersion)
                .build());
    }
}
