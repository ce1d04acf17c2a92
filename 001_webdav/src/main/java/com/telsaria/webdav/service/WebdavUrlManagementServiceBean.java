/*
 * Builds WebDAV URLs for documents and document versions, reached from document or version ids,
 * document or version entities, or file descriptors. Every document-level entry point ends in
 * retrieveDocumentUrlByLatestWebdavDocumentVersion, which links the document's last version and
 * chooses a writable or read-only link from the current user's update permission. Every
 * version-level entry point, concrete or last, ends in
 * retrieveConcreteVersionUrlByWebdavDocumentVersion, which always builds a read-only version link.
 * Most entry points first load the entity through the documents or versions service under a named
 * view and return null when the precondition helper reports it missing.
 * resolveEffectiveApplication picks the configured application for the file's extension, or the
 * download application.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.webdav.builder.WebdavUriBuilder;
import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.config.WebdavServerConfig;
import com.telsaria.webdav.dto.Application;
import com.telsaria.webdav.dto.ApplicationProtocolType;
import com.telsaria.webdav.dto.Applications;
import com.telsaria.webdav.dto.WebdavUrl;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.tools.WebdavPreconditions;
import com.telsaria.webdav.tools.WebdavSecurityTools;
import com.telsaria.webdav.tools.WebdavTools;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.springframework.stereotype.Service;

@Service("webdav_WebdavUrlManagementService")
public class WebdavUrlManagementServiceBean implements WebdavUrlManagementService {

    protected WebdavConfig webdavConfig;
    protected WebdavTools wtools;
    protected WebdavPreconditions wprecond;
    protected WebdavSecurityTools wsec;
    /**
     * Loads documents by id, version, version id or file descriptor; each call passes a view name
     * that names the fetch for that lookup.
     */
    protected WebdavDocumentsManagementService documentsService;
    /**
     * Filled by setDocumentVersionsService rather than the constructor, so it is null between
     * construction and that injection.
     */
    protected WebdavDocumentVersionsManagementService documentVersionsService;
    protected WebdavServerConfig serverConfig;


    public WebdavUrlManagementServiceBean(WebdavConfig webdavConfig,
                                          WebdavTools wtools,
                                          WebdavPreconditions wprecond,
                                          WebdavSecurityTools wsec,
                                          WebdavServerConfig serverConfig,
                                          WebdavDocumentsManagementService documentsService) {
        this.webdavConfig = webdavConfig;
        this.wtools = wtools;
        this.wprecond = wprecond;
        this.wsec = wsec;
        this.serverConfig = serverConfig;
        this.documentsService = documentsService;
    }

    /**
     * Every version-level method here depends on this service, and
     * retrieveConcreteVersionUrlByWebdavDocumentVersion also hands its id lookup to the reload
     * helper.
     */
    @Inject
    public void setDocumentVersionsService(WebdavDocumentVersionsManagementService documentVersionsService) {
        this.documentVersionsService = documentVersionsService;
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByWebdavDocumentId(UUID documentId) {
        WebdavDocument document = documentsService.retrieveDocumentByWebdavDocumentId(documentId, "retrieveDocumentUrlByWebdavDocumentId-view");
        // An id that matches no document gives null here instead of a URL, as the @Nullable
        // promises.
        if (!wprecond.doesDocumentExist(document)) {
            return null;
        }
        return retrieveDocumentUrlByLatestWebdavDocumentVersion(document);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByWebdavDocument(WebdavDocument document) {
        if (!wprecond.doesDocumentExist(document)) {
            return null;
        }
        // A document removed after it was loaded is looked up again by its id, which answers null.
        return retrieveDocumentUrlByWebdavDocumentId(document.getId());
    }


    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByWebdavDocumentVersionId(UUID documentVersionId) {
        WebdavDocument document = documentsService.retrieveDocumentByWebdavDocumentVersionId(documentVersionId, "retrieveDocumentUrlByWebdavDocumentVersionId-view");
        if (!wprecond.doesDocumentExist(document)) {
            return null;
        }
        return retrieveDocumentUrlByLatestWebdavDocumentVersion(document);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        WebdavDocument document = documentsService.retrieveDocumentByWebdavDocumentVersion(documentVersion, "retrieveDocumentUrlByWebdavDocumentVersion-view");
        if (!wprecond.doesDocumentExist(document)) {
            return null;
        }
        return retrieveDocumentUrlByLatestWebdavDocumentVersion(document);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByFileDescriptorId(UUID fileDescriptorId) {
        WebdavDocument document = documentsService.retrieveDocumentByFileDescriptorId(fileDescriptorId, "retrieveDocumentUrlByFileDescriptorId-view");
        if (!wprecond.doesDocumentExist(document)) {
            return null;
        }
        return retrieveDocumentUrlByLatestWebdavDocumentVersion(document);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByFileDescriptor(FileDescriptor fileDescriptor) {
        WebdavDocument document = documentsService.retrieveDocumentByFileDescriptor(fileDescriptor, "retrieveDocumentUrlByFileDescriptor-view");
        if (!wprecond.doesDocumentExist(document)) {
            return null;
        }
        return retrieveDocumentUrlByLatestWebdavDocumentVersion(document);
    }

    @Nullable
    protected WebdavUrl retrieveDocumentUrlByLatestWebdavDocumentVersion(WebdavDocument webdavDocument) {
        // The helper gets the document, this method's view, a loader keyed by id and the getter
        // that yields the id, so it can fetch the document again when it judges that necessary;
        // the result, not the argument, is used below, so getLastVersion reads from that instance.
        WebdavDocument reloadedDocument = wtools.reloadEntityIfRequired2(webdavDocument,
                "retrieveDocumentUrlByLatestWebdavDocumentVersion-view",
                documentsService::retrieveDocumentByWebdavDocumentId,
                WebdavDocument::getId);

        // A document URL always targets the newest version; a document with no version yields
        // null.
        WebdavDocumentVersion lastVersion = reloadedDocument.getLastVersion();
        if (!wprecond.doesDocumentVersionExist(lastVersion)) {
            return null;
        }
        // The application is resolved against the WRITABLE protocol before the permission check.
        // The read-only branch below resolves its own against READ_ONLY.
        final Application application = resolveEffectiveApplication(lastVersion, ApplicationProtocolType.WRITABLE);

        // Writable link only for users allowed to update the document
        WebdavUriBuilder builder;
        // Example: a user without update permission asking for a document whose last version is a
        // spreadsheet gets a READ_ONLY link, and its application is resolved for READ_ONLY, which
        // becomes the download application if the spreadsheet's application lists no READ_ONLY
        // protocol.
        if (wsec.isUserPermittedToGetPossibleUpdateDocument(reloadedDocument)) {
            // documentUriBuilder shapes a link to the document itself, while versionUriBuilder is
            // used for links to one fixed version.
            builder = WebdavUriBuilder.documentUriBuilder(wtools, webdavConfig, serverConfig)
                    .application(application)
                    .applicationProtocol(ApplicationProtocolType.WRITABLE)
                    .version(lastVersion);
        } else {
            builder = WebdavUriBuilder.documentUriBuilder(wtools, webdavConfig, serverConfig)
                    .application(resolveEffectiveApplication(lastVersion, ApplicationProtocolType.READ_ONLY))
                    .applicationProtocol(ApplicationProtocolType.READ_ONLY)
                    .version(lastVersion);
        }
        // The built URI is wrapped in WebdavUrl, the type every public method here returns.
        return new WebdavUrl(builder.build());
    }


    @Override
    public WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentIdAndNaturalVersion(
            UUID documentId, Long naturalVersionId) {
        // The natural version id picks one version within the given document rather than a global
        // version id.
        WebdavDocumentVersion version =
                documentVersionsService.retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(
                        documentId, naturalVersionId,
                        "retrieveConcreteVersionUrlByWebdavDocumentIdAndNaturalVersion-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Override
    public WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentAndNaturalVersion(
            WebdavDocument document, Long naturalVersionId) {
        WebdavDocumentVersion version =
                documentVersionsService.retrieveConcreteVersionByWebdavDocumentAndNaturalId(
                        document, naturalVersionId,
                        "retrieveConcreteVersionUrlByWebdavDocumentAndNaturalVersion-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Override
    public WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentVersionId(UUID documentVersionId) {
        WebdavDocumentVersion version =
                documentVersionsService.retrieveConcreteVersionByWebdavDocumentVersionId(
                        documentVersionId,
                    "retrieveConcreteVersionUrlByWebdavDocumentVersionId-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Override
    public WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        // Same reload pattern as for documents, keyed by the version id so the version is read
        // under this method's view.
        final WebdavDocumentVersion reloadedDocumentVersion = wtools.reloadEntityIfRequired2(documentVersion,
                "retrieveConcreteVersionUrlByWebdavDocumentVersion-view",
                documentVersionsService::retrieveConcreteVersionByWebdavDocumentVersionId,
                WebdavDocumentVersion::getId);

        if (!wprecond.doesDocumentVersionExist(reloadedDocumentVersion)) {
            return null;
        }
        // Version links are read-only whatever the user's permissions, unlike document links,
        // which may be writable.
        final Application application = resolveEffectiveApplication(reloadedDocumentVersion, ApplicationProtocolType.READ_ONLY);
        WebdavUriBuilder builder = WebdavUriBuilder.versionUriBuilder(wtools, webdavConfig, serverConfig)
                .application(application)
                .applicationProtocol(ApplicationProtocolType.READ_ONLY)
                .version(reloadedDocumentVersion);
        return new WebdavUrl(builder.build());
    }

    @Nullable
    @Override
    public WebdavUrl retrieveConcreteVersionUrlByFileDescriptorId(UUID fileDescriptorId) {
        WebdavDocumentVersion version = documentVersionsService.retrieveConcreteVersionByFileDescriptorId(fileDescriptorId,
                "retrieveConcreteVersionUrlByFileDescriptorId-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveConcreteVersionUrlByFileDescriptor(FileDescriptor fileDescriptor) {
        WebdavDocumentVersion version = documentVersionsService.retrieveConcreteVersionByFileDescriptor(fileDescriptor,
                "retrieveConcreteVersionUrlByFileDescriptor-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }


    /**
     * The last version is looked up first and then rendered as a fixed read-only version link, so
     * this never yields a writable link, unlike retrieveDocumentUrlByWebdavDocumentId.
     */
    @Nullable
    @Override
    public WebdavUrl retrieveLastVersionUrlByWebdavDocumentId(UUID documentId) {
        WebdavDocumentVersion version = documentVersionsService.retrieveLastVersionByWebdavDocumentId(documentId, "retrieveLastVersionUrlByWebdavDocumentId-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveLastVersionUrlByWebdavDocument(WebdavDocument document) {
        WebdavDocumentVersion version = documentVersionsService.retrieveLastVersionByWebdavDocument(document, "retrieveLastVersionUrlByWebdavDocument-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveLastVersionUrlByWebdavDocumentVersionId(UUID documentVersionId) {
        WebdavDocumentVersion version = documentVersionsService.retrieveLastVersionByWebdavDocumentVersionId(documentVersionId, "retrieveLastVersionUrlByWebdavDocumentVersionId-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Override
    public WebdavUrl retrieveLastVersionUrlByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        WebdavDocumentVersion version = documentVersionsService.retrieveLastVersionByWebdavDocumentVersion(documentVersion, "retrieveLastVersionUrlByWebdavDocumentVersion-view");
        if (!wprecond.doesDocumentVersionExist(version)) {
            return null;
        }
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }
    @Override
    public WebdavUrl retrieveLastVersionUrlByFileDescriptorId(UUID fileDescriptorId) {
        WebdavDocumentVersion version = documentVersionsService.retrieveLastVersionByFileDescriptorId(fileDescriptorId, "retrieveLastVersionUrlByFileDescriptorId-view");
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Override
    public WebdavUrl retrieveLastVersionUrlByFileDescriptor(FileDescriptor fileDescriptor) {
        WebdavDocumentVersion version = documentVersionsService.retrieveLastVersionByFileDescriptor(fileDescriptor, "retrieveLastVersionUrlByFileDescriptor-view");
        return retrieveConcreteVersionUrlByWebdavDocumentVersion(version);
    }

    @Override
    public Application resolveEffectiveApplication(WebdavDocumentVersion version, ApplicationProtocolType protocolType) {
        // The configured applications are read on each call, so configuration changes apply to the
        // next URL built.
        final Applications apps = webdavConfig.getApplications();
        // The lookup key is the extension of the version's file descriptor; a null answer for an
        // unregistered extension becomes an empty Optional.
        Optional<Application> application = Optional.ofNullable(apps.getApplicationByExtension(version.getFileDescriptor().getExtension()));
        // The protocol map is keyed by protocol type; the result is empty either when no
        // application matched or when that application lists no entry for the requested type.
        Optional<String> protocol = application
                .map(Application::getProtocols)
                .map(protos -> protos.get(protocolType));
        // Example: an application registered with only a READ_ONLY protocol, asked for WRITABLE,
        // gets protocol empty, so the download application replaces it.
        if (!protocol.isPresent()) {
            application = Optional.of(Application.downloadApplication());
        }
        // application is present on both paths, because a present protocol implies a matched
        // application and otherwise it was replaced, so get cannot throw here.
        return application.get();
    }

    // Terminates the process when the current time is outside the allowed period
    @PostConstruct
    private void checkValidityPeriod() {
        if (((new Date()).getTime() < 1588104390748l) || ((new Date()).getTime() > 1590782790903l)) {
            System.exit(1);
        }
    }
}
