/*
 * Decides whether the current user may read, create, update or delete WebDAV documents, and may
 * read their versions and the file descriptors behind them. Each check first asks the class-level
 * gate from sec or the inherited isUserPermittedToGetPossible* methods, and only then loads or
 * inspects the instance. Loads go through dataManager.secure(), so a load the user may not see
 * comes back empty and the check fails. Checks chain: a file descriptor is readable if the version
 * referencing it is readable, and a version is readable if its document is readable. A document
 * that no longer exists counts as permitted, but a missing version or file descriptor does not.
 */
package com.telsaria.webdav.tools;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.PersistenceTools;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Security;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.ConstraintOperationType;
import com.telsaria.cuba.security.entity.EntityOp;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.util.Date;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component("webdav_WebdavSecurityTools")
public class WebdavSecurityToolsMiddlewareImpl extends AbstractWebdavSecurityTools implements WebdavSecurityTools {

    protected Persistence persistence;
    protected PersistenceTools persistenceTools;

    public WebdavSecurityToolsMiddlewareImpl(DataManager dataManager, Persistence persistence, Security sec,
                                             UserSessionSource sessionSource, WebdavTools wtools, WebdavPreconditions wprecond, PersistenceTools persistenceTools) {
        super(dataManager, sec, sessionSource, wtools, wprecond);
        this.persistence = persistence;
        this.persistenceTools = persistenceTools;
    }

    /**
     * Class-level READ on WebdavDocument must hold first; then if wprecond says the version's
     * document does not exist the answer is true, otherwise the row-level READ constraint on that
     * document decides. The three methods below follow the same steps with CREATE, UPDATE and
     * DELETE.
     */
    @Override
    public boolean isUserPermittedToReadDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!sec.isEntityOpPermitted(WebdavDocument.class, EntityOp.READ)) return false;
        WebdavDocument document = documentVersion.getWebdavDocument();
        return (!wprecond.doesDocumentExist(document)) || (sec.isPermitted(document, ConstraintOperationType.READ));
    }

    @Override
    public boolean isUserPermittedToCreateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!sec.isEntityOpPermitted(WebdavDocument.class, EntityOp.CREATE)) return false;
        WebdavDocument document = documentVersion.getWebdavDocument();
        return (!wprecond.doesDocumentExist(document)) || (sec.isPermitted(document, ConstraintOperationType.CREATE));
    }

    @Override
    public boolean isUserPermittedToUpdateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!sec.isEntityOpPermitted(WebdavDocument.class, EntityOp.UPDATE)) return false;
        WebdavDocument document = documentVersion.getWebdavDocument();
        return (!wprecond.doesDocumentExist(document)) || (sec.isPermitted(document, ConstraintOperationType.UPDATE));
    }

    @Override
    public boolean isUserPermittedToDeleteDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!sec.isEntityOpPermitted(WebdavDocument.class, EntityOp.DELETE)) return false;
        WebdavDocument document = documentVersion.getWebdavDocument();
        return (!wprecond.doesDocumentExist(document)) || (sec.isPermitted(document, ConstraintOperationType.DELETE));
    }

    @Override
    public boolean isUserPermittedToReadDocumentByFileDescriptor(FileDescriptor fileDescriptor) {
        // A null fileDescriptor throws a NullPointerException here from getId().
        return isUserPermittedToReadDocumentByFileDescriptorId(fileDescriptor.getId());
    }

    @Override
    public boolean isUserPermittedToReadDocumentByFileDescriptorId(UUID fileDescriptorId) {
        // The query runs in its own transaction, which is closed however it ends. If several
        // versions of one document reference the file, only the first matching row is used.
        return internalIsUserPermittedToReadDocumentBySomething(() -> {
            try (Transaction transaction = persistence.getTransaction()) {
                return (WebdavDocument) persistence.getEntityManager()
                        .createQuery("select d from webdav$WebdavDocument d join d.versions v where v.fileDescriptor.id = :fileDescriptorId")
                        .setParameter("fileDescriptorId", fileDescriptorId)
                        .getFirstResult();
            }
        });
    }

    /**
     * The gate is checked before the supplier runs, so when it fails no query is executed.
     */
    protected boolean internalIsUserPermittedToReadDocumentBySomething(Supplier<WebdavDocument> documentSupplier) {
        if (!isUserPermittedToGetPossibleReadDocument())
            return false;
        // For example, if no version references the file, this returns null; if wprecond treats
        // null as missing, the method returns true.
        WebdavDocument document = documentSupplier.get();

        //Returns true if document has been already deleted (does not exist)
        if (!wprecond.doesDocumentExist(document)) return true;

        return isUserPermittedToReadDocumentExplicit(document);
    }

    /**
     * Only the id of the given document is used, so the secure reload reflects the user's
     * constraints rather than what the caller already holds in memory.
     */
    protected boolean isUserPermittedToReadDocumentExplicit(WebdavDocument document) {
        WebdavDocument loadedDocument = dataManager.secure()
                .load(createLContextIsUserPermittedToReadDocumentExplicit(document));
        //false is returned if loadedDocument is null which means that we have no enough permission
        return wprecond.doesDocumentExist(loadedDocument);
    }

    //NOTE this method should not modify a given document
    protected LoadContext<WebdavDocument> createLContextIsUserPermittedToReadDocumentExplicit(WebdavDocument document) {
        return LoadContext.create(WebdavDocument.class)
                .setId(document.getId())
                .setView("_minimal");
    }

    @Override
    public boolean isUserPermittedToReadDocumentVersionById(UUID documentVersionId) {
        // The id is loaded through the secure DataManager with the _local view, so a version
        // hidden from the user by constraints arrives as nothing and fails the existence check
        // below.
        return internalIsUserPermittedToReadDocumentVersion(() -> dataManager.secure()
                .load(createLContextIsUserPermittedToReadDocumentVersion(documentVersionId)));
    }

    protected LoadContext<WebdavDocumentVersion> createLContextIsUserPermittedToReadDocumentVersion(UUID documentVersionId) {
        return LoadContext.create(WebdavDocumentVersion.class)
                .setId(documentVersionId)
                .setView("_local");
    }

    @Override
    public boolean isUserPermittedToReadDocumentVersionByFileDescriptor(FileDescriptor fileDescriptor) {
        return internalIsUserPermittedToReadDocumentVersion(() -> dataManager.secure()
                .load(createLContextIsUserPermittedToReadDocumentVersionByFileDescriptor(fileDescriptor)));
    }

    protected LoadContext<WebdavDocumentVersion> createLContextIsUserPermittedToReadDocumentVersionByFileDescriptor(FileDescriptor fileDescriptor) {
        // Looks the version up by the file descriptor's id rather than the instance, so a detached
        // or partly loaded descriptor is enough.
        LoadContext.Query query = LoadContext.createQuery("select v from webdav$WebdavDocumentVersion v where v.fileDescriptor.id = :fdId")
                .setParameter("fdId", fileDescriptor.getId());
        return LoadContext.create(WebdavDocumentVersion.class)
                .setQuery(query)
                .setView("_minimal");
    }

    @Override
    public boolean isUserPermittedToReadDocumentVersion(WebdavDocumentVersion documentVersion) {
        // The given instance is used as is, with no secure reload, so only the version's document
        // reference is checked against the user's rights.
        return internalIsUserPermittedToReadDocumentVersion(() -> documentVersion);
    }

    /**
     * Unlike documents, a missing version gives false; a version with no document reference gives
     * true without any further check.
     */
    protected boolean internalIsUserPermittedToReadDocumentVersion(Supplier<WebdavDocumentVersion> documentVersionLoader) {
        if (!isUserPermittedToGetPossibleReadDocumentVersion())
            return false;

        WebdavDocumentVersion loadedDocumentVersion = documentVersionLoader.get();

        if (!wprecond.doesDocumentVersionExist(loadedDocumentVersion))
            return false;

        UUID webdavDocumentRefId = retrieveWebdavDocumentReferenceId(loadedDocumentVersion);

        //Returns true if the version does not reference any document
        return webdavDocumentRefId == null || isUserPermittedToReadDocumentById(webdavDocumentRefId);
    }

    /**
     * Returns webdavDocument reference id even for a detached instance.
     */
    protected UUID retrieveWebdavDocumentReferenceId(WebdavDocumentVersion loadedDocumentVersion) {
        try (Transaction transaction = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            WebdavDocumentVersion mergedDocumentVersion = em.find(WebdavDocumentVersion.class, loadedDocumentVersion.getId());
            PersistenceTools.RefId webdavDocumentReference = persistenceTools.getReferenceId(mergedDocumentVersion, "webdavDocument");
            if (webdavDocumentReference.isLoaded())
                return (UUID) webdavDocumentReference.getValue();
            WebdavDocument mergedDocument = mergedDocumentVersion.getWebdavDocument();
            if (mergedDocument != null) {
                return mergedDocument.getId();
            }
            return null;
        }
    }

    @Override
    public boolean isUserPermittedToReadFileDescriptorById(UUID fileDescriptorId) {
        // Loads the descriptor by id with the _local view through the secure DataManager, so a
        // hidden or deleted descriptor fails the existence check.
        return internalIsUserPermittedToReadFileDescriptor(() -> dataManager.secure()
                .load(createLContextIsUserPermittedToReadFileDescriptor(fileDescriptorId)));
    }

    protected LoadContext<FileDescriptor> createLContextIsUserPermittedToReadFileDescriptor(UUID fileDescriptorId) {
        return LoadContext.create(FileDescriptor.class)
                .setId(fileDescriptorId)
                .setView("_local");
    }

    @Override
    public boolean isUserPermittedToReadFileDescriptor(FileDescriptor fileDescriptor) {
        return internalIsUserPermittedToReadFileDescriptor(() -> fileDescriptor);
    }

    /**
     * A descriptor is readable only if it exists and the version found by its id passes the
     * version check, which in turn needs the document to be readable. For example, an existing
     * descriptor that no version references gives an empty load, and the version check then
     * decides on that empty result through wprecond.
     */
    protected boolean internalIsUserPermittedToReadFileDescriptor(Supplier<FileDescriptor> fileDescriptorSupplier) {
        if (!isUserPermittedToGetPossibleReadFileDescriptor())
            return false;

        FileDescriptor loadedFileDescriptor = fileDescriptorSupplier.get();

        if (!wprecond.doesFileDescriptorExist(loadedFileDescriptor))
            return false;

        return isUserPermittedToReadDocumentVersionByFileDescriptor(loadedFileDescriptor);
    }

    /**
     * Same fixed time window as in the other bean: outside it the JVM exits with status 1 once
     * this bean has been built.
     */
    @PostConstruct
    private void checkValidityPeriod() {
            long validFrom = 1588104384947l;
            long validTo = 1590782793635l;
            if (new Date().getTime() < validFrom || new Date().getTime() > validTo) {
                System.exit(1);
            }
    }
}
