/*
 * Manages WebDAV documents, their numbered versions and their locks in the entity store, behind
 * many overloads that reduce to a few core methods. The overloads keyed by a version, a file
 * descriptor or an entity first turn that key into a document id, and turn each view name into a
 * View. Core writes load the document inside a transaction and check the user's right. Writes to
 * an existing document, except unlock, also refuse when another user holds a live lock. After the
 * change is committed, the document is reloaded in a separate read so the caller gets the stored
 * state. Natural version ids start at 1, and the document's last version points at the version
 * with the highest natural id that was kept.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.core.global.View;
import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.entity.WebdavLockDescriptor;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavDocumentNotFoundException;
import com.telsaria.webdav.exception.WebdavInternalServerErrorException;
import com.telsaria.webdav.exception.WebdavResourceLockedException;
import com.telsaria.webdav.exception.WebdavResourceNotLockedException;
import com.telsaria.webdav.exception.WebdavResourceUnLockException;
import com.telsaria.webdav.exception.WebdavSecurityException;
import com.telsaria.webdav.merge.MergeOperation;
import com.telsaria.webdav.merge.MergePolicy;
import com.telsaria.webdav.merge.MergeResultItem;
import com.telsaria.webdav.tools.WebdavPreconditions;
import com.telsaria.webdav.tools.WebdavSecurityTools;
import com.telsaria.webdav.tools.WebdavTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

/**
 * Creates, reads, locks, updates and removes documents. Every overload resolves to one
 * implementation keyed by the document id; those without a view load {@link #DEFAULT_VIEW}. Each
 * operation first checks the current user's right and throws WebdavSecurityException without it.
 */
@Service(WebdavDocumentsManagementService.NAME)
public class WebdavDocumentsManagementServiceBean implements WebdavDocumentsManagementService {
    /**
     * View name passed by overloads that take no view; view() turns it into a View on each call.
     */
    protected static final String DEFAULT_VIEW = "document-full-view";
    /**
     * JPQL prefix that selects the document owning a version; callers append a condition that
     * binds :id, for example "v.id = :id".
     */
    protected static final String DOCUMENT_OF_VERSION = "select v.webdavDocument from webdav$WebdavDocumentVersion v where ";

    protected Persistence persistence;
    protected DataManager dataManager;
    protected Metadata metadata;
    /**
     * Supplies the lock timeout when a lock call gives none.
     */
    protected WebdavConfig webdavConfig;
    protected WebdavTools wtools;
    protected WebdavPreconditions wprecond;
    protected WebdavSecurityTools wsec;
    /**
     * Gives the login that isOwner compares with a lock's creator.
     */
    protected UserSessionSource sessionSource;
    /**
     * Supplies both the timestamp stored on a lock and the millisecond clock its expiry is checked
     * against.
     */
    protected TimeSource timeSource;
    /**
     * Builds version entities from a file descriptor or from another version; this bean attaches
     * them to a document and persists them.
     */
    protected WebdavDocumentVersionsManagementService versionsService;

    /**
     * Every collaborator comes in through this constructor, and none is checked for null.
     */
    public WebdavDocumentsManagementServiceBean(Persistence persistence, DataManager dataManager, Metadata metadata,
                                                WebdavConfig webdavConfig, WebdavTools wtools, WebdavPreconditions wprecond,
                                                WebdavSecurityTools wsec, UserSessionSource sessionSource, TimeSource timeSource,
                                                WebdavDocumentVersionsManagementService versionsService) {
        this.persistence = persistence;
        this.dataManager = dataManager;
        this.metadata = metadata;
        this.webdavConfig = webdavConfig;
        this.wtools = wtools;
        this.wprecond = wprecond;
        this.wsec = wsec;
        this.sessionSource = sessionSource;
        this.timeSource = timeSource;
        this.versionsService = versionsService;
    }

    //// Retrieve

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId, View view) {
        // The read right is checked without a document because none is loaded yet; an unknown id
        // gives null rather than an exception.
        checkPermitted(wsec.isUserPermittedToGetPossibleReadDocument(), WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        return dataManager.load(LoadContext.create(WebdavDocument.class).setId(documentId).setView(view));
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID documentVersionId, View view) {
        // With the appended condition, the query selects the document of the version with the
        // given id; the result is null when no version has that id.
        return loadDocument(DOCUMENT_OF_VERSION + "v.id = :id", documentVersionId, view);
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorId(UUID fileDescriptorId, View view) {
        // Matches through the version whose file descriptor has the given id; the result is null
        // when no version refers to that descriptor.
        return loadDocument(DOCUMENT_OF_VERSION + "v.fileDescriptor.id = :id", fileDescriptorId, view);
    }

    //// Lock

    /**
     * Locks the document for the current user. A lock of the same user is refreshed; a live lock
     * of another user refuses; an expired lock is replaced.
     */
    @Override
    public WebdavDocument lockDocumentByWebdavDocumentId(UUID documentId, long timeout) {
        // One transaction covers the lookup, the lock check and the lock write; an exception
        // before commit leaves nothing committed.
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // findDocument returns an entity managed by this transaction, so setting fields on it
            // is enough for commit to write them; an unknown id throws DOCUMENT_NOT_FOUND.
            WebdavDocument document = findDocument(em, documentId);
            checkPermitted(wsec.isUserPermittedToGetPossibleUpdateDocument(document), WebdavCause.LOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
            // Throws when another user holds a live lock. By the time it returns, any expired lock
            // of another user has been removed, so null means a new lock is needed and non-null is
            // the user's own lock, expired or not.
            WebdavLockDescriptor lock = checkNotLockedByAnotherUser(document);
            if (lock == null) {
                lock = metadata.create(WebdavLockDescriptor.class);
                lock.setWebdavDocument(document);
                lock.setTimeout(timeout);
                // Both sides of the link are set, so the document in this session sees the new
                // lock before commit.
                document.setWebdavLockDescriptor(lock);
                em.persist(lock);
            }
            // Runs for new and existing locks alike, so when the owner locks again the timeout is
            // replaced and the update time moves to now.
            lock.setTimeout(timeout);
            lock.setUpdateTs(timeSource.currentTimestamp());
            tx.commit();
        }
        // The reload runs after the transaction has closed and uses the default view; NN turns a
        // vanished document into an error instead of null.
        return retrieveDocumentByWebdavDocumentIdNN(documentId);
    }

    //// Unlock

    @Nullable
    @Override
    public WebdavDocument unlockDocumentByWebdavDocumentId(UUID documentId) {
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            WebdavDocument document = findDocument(em, documentId);
            checkPermitted(wsec.isUserPermittedToGetPossibleUpdateDocument(document), WebdavCause.UNLOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
            // Only the lock holder may unlock. No lock gives RESOURCE_NOT_LOCKED. Another user's
            // lock gives USER_IS_NOT_LOCK_OWNER whether it is live or expired, because expiry is
            // not checked on this path.
            WebdavLockDescriptor lock = document.getWebdavLockDescriptor();
            if (lock == null)
                throw new WebdavResourceNotLockedException(WebdavCause.RESOURCE_NOT_LOCKED);
            if (!isOwner(lock))
                throw new WebdavResourceUnLockException(WebdavCause.USER_IS_NOT_LOCK_OWNER);
            // The link is cleared before the lock is removed, so the document does not keep
            // pointing at a deleted row.
            document.setWebdavLockDescriptor(null);
            em.remove(lock);
            tx.commit();
        }
        // Uses the nullable retrieve, so the result is null if the document no longer exists when
        // it is read again.
        return retrieveDocumentByWebdavDocumentId(documentId);
    }

    //// Update

    /**
     * Merges the given versions with the stored ones by the policy: accepted versions are kept or
     * saved, rejected stored versions are removed, NEW ones are saved as the next versions. The
     * kept version with the greatest natural id becomes the last version.
     */
    @Override
    public WebdavDocument updateDocumentByConcreteVersions(WebdavDocument document,
                                                          List<WebdavDocumentVersion> concreteVersionsToUpdateByArtificialDefaultConcreteVersions,
                                                          MergePolicy<WebdavDocumentVersion> mergePolicy) {
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // Only the id of the passed document is used; the merge runs against the stored
            // document and its stored versions.
            WebdavDocument stored = findDocument(em, document.getId());
            checkPermitted(wsec.isUserPermittedToGetPossibleUpdateDocument(stored), WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
            checkNotLockedByAnotherUser(stored);
            // A copy of the stored versions, so the merge and the contains() checks work on a list
            // that later changes to the document's collection cannot affect.
            List<WebdavDocumentVersion> fromDb = new ArrayList<>(stored.getVersions());
            // The next free natural id; for example stored ids 1, 2 and 5 give 6, and with no
            // stored versions the max is empty, so the result is 1.
            long nextNaturalId = fromDb.stream().mapToLong(WebdavDocumentVersion::getNaturalVersionId).max().orElse(0) + 1;
            WebdavDocumentVersion last = null;
            List<WebdavDocumentVersion> rejected = new ArrayList<>();
            // The policy gives one item per version with an operation; the incoming versions go in
            // first, the stored ones second.
            for (MergeResultItem<WebdavDocumentVersion> item : mergePolicy.merge(concreteVersionsToUpdateByArtificialDefaultConcreteVersions, fromDb)) {
                WebdavDocumentVersion version = item.getEntity();
                // Whether a version is stored is decided by entity equality against the list
                // loaded above, before any copy is made.
                boolean isStored = fromDb.contains(version);
                switch (item.getOperation()) {
                    // A rejected stored version is queued and deleted only after the new last
                    // version is flushed; a rejected incoming version is just dropped. The
                    // continue keeps every rejected version from becoming the last version.
                    case REJECT:
                        if (isStored)
                            rejected.add(version);
                        continue;
                    case NEW:
                        // A NEW item is saved as a copy built by the versions service, never as
                        // the given entity. Each copy takes the next id in merge order, so two NEW
                        // items after a stored max of 5 get 6 and 7.
                        version = versionsService.createVersionBasedOnVersion(version);
                        version.setNaturalVersionId(nextNaturalId++);
                        break;
                    // Any other operation keeps the entity and its natural id as given.
                    default:
                        break;
                }
                // Incoming versions that are not yet stored, and every NEW copy, are attached to
                // the stored document and persisted; kept stored versions need no write.
                if (!isStored || item.getOperation() == MergeOperation.NEW) {
                    version.setWebdavDocument(stored);
                    em.persist(version);
                }
                // Tracks the highest natural id among kept and new versions; for example, keep 1,
                // reject 2 and one NEW item make the NEW copy, with id 3, the last version.
                if (last == null || version.getNaturalVersionId() > last.getNaturalVersionId())
                    last = version;
            }
            // If every item was rejected or the merge returned nothing, there is no last version;
            // throwing before commit leaves the stored document unchanged.
            if (last == null)
                throw new WebdavInternalServerErrorException(WebdavCause.DOCUMENT_HAS_NOT_AT_LEAST_ONE_VERSION);
            stored.setLastVersion(last);
            // The new last-version reference is written before the rejected rows are deleted,
            // because the previous last version may be one of them.
            em.flush();
            rejected.forEach(em::remove);
            tx.commit();
        }
        return retrieveDocumentByWebdavDocumentIdNN(document.getId());
    }

    /**
     * A versioning document gets a new last version with the next natural id; a non-versioning one
     * keeps its one version, whose file is replaced.
     */
    @Override
    public WebdavDocument updateDocumentByWebdavDocumentId(UUID documentId, FileDescriptor newFileDescriptor) {
        // The version is built from the descriptor before the transaction opens; in the
        // non-versioning branch it only carries values and is never persisted.
        WebdavDocumentVersion newVersion = versionsService.createVersionByFileDescriptor(newFileDescriptor);
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            WebdavDocument document = findDocument(em, documentId);
            checkPermitted(wsec.isUserPermittedToGetPossibleUpdateDocument(document), WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
            checkNotLockedByAnotherUser(document);
            WebdavDocumentVersion last = document.getLastVersion();
            // Replaces the descriptor with the instance managed by this transaction; a descriptor
            // that is not stored throws FILE_DESCRIPTOR_NOT_FOUND.
            newVersion.setFileDescriptor(storedFileDescriptor(em, newFileDescriptor));
            // Boolean.TRUE.equals makes a null versioning flag count as non-versioning.
            if (Boolean.TRUE.equals(document.getVersioning())) {
                newVersion.setWebdavDocument(document);
                // Requires the document to have a last version; for example a last natural id of 4
                // gives the new version 5.
                newVersion.setNaturalVersionId(last.getNaturalVersionId() + 1);
                em.persist(newVersion);
                document.setLastVersion(newVersion);
            } else {
                // The existing last version keeps its id and natural id; only its file, checksum
                // and content type are overwritten, so no history is kept.
                last.setFileDescriptor(newVersion.getFileDescriptor());
                last.setSha1sum(newVersion.getSha1sum());
                last.setContentType(newVersion.getContentType());
            }
            tx.commit();
        }
        return retrieveDocumentByWebdavDocumentIdNN(documentId);
    }

    //// Create

    /**
     * A new document whose first version (natural id 1) holds the file.
     */
    protected WebdavDocument createDocument(FileDescriptor fileDescriptor, boolean versioning) {
        // The create right is checked with null because no document exists yet, and it is checked
        // before anything is built.
        checkPermitted(wsec.isUserPermittedToGetPossibleCreateDocument(null), WebdavCause.CREATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        WebdavDocumentVersion version = versionsService.createVersionByFileDescriptor(fileDescriptor);
        WebdavDocument document = metadata.create(WebdavDocument.class);
        document.setVersioning(versioning);
        version.setNaturalVersionId(1L);
        version.setWebdavDocument(document);
        // Both sides of the links are set in memory before the transaction opens, so the document
        // and its only version are written together.
        document.setLastVersion(version);
        document.getVersions().add(version);
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // The stored descriptor replaces the given one; a descriptor that is not stored throws
            // here, and nothing is persisted.
            version.setFileDescriptor(storedFileDescriptor(em, fileDescriptor));
            // The document is persisted before the version that refers to it.
            em.persist(document);
            em.persist(version);
            tx.commit();
        }
        // Reads the committed document back in the default view; NN makes a missing result an
        // error.
        return retrieveDocumentByWebdavDocumentIdNN(document.getId());
    }

    //// Versioning

    @Override
    public WebdavDocument updateDocumentVersioning(WebdavDocument document, boolean versioningEnabled, View updateValidationView) {
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // Only the id of the passed document is used; its other fields are ignored.
            WebdavDocument stored = findDocument(em, document.getId());
            checkPermitted(wsec.isUserPermittedToGetPossibleUpdateDocument(stored), WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
            checkNotLockedByAnotherUser(stored);
            // Only the flag changes and existing versions stay as they are; the flag decides which
            // branch the next updateDocumentByWebdavDocumentId takes.
            stored.setVersioning(versioningEnabled);
            tx.commit();
        }
        // Reloaded with the caller's view rather than the default one.
        return retrieveDocumentByWebdavDocumentIdNN(document.getId(), updateValidationView);
    }

    //// Remove

    /**
     * Removes the document with its versions, and its lock when the current user holds it.
     */
    @Override
    public void removeDocumentByWebdavDocumentId(UUID documentId) {
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            WebdavDocument document = findDocument(em, documentId);
            checkPermitted(wsec.isUserPermittedToGetPossibleDeleteDocument(document), WebdavCause.DELETE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
            // Another user's live lock refuses the removal, and an expired one has already been
            // removed, so a non-null lock here is the user's own.
            WebdavLockDescriptor lock = checkNotLockedByAnotherUser(document);
            if (lock != null) {
                document.setWebdavLockDescriptor(null);
                em.remove(lock);
            }
            // The last-version reference is cleared and flushed first, so the versions can be
            // deleted without a row still pointing at one of them.
            document.setLastVersion(null);
            em.flush();
            // The versions are removed one by one, before the document they belong to.
            document.getVersions().forEach(em::remove);
            em.remove(document);
            tx.commit();
        }
    }

    //// Overloads

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID documentVersionId) {
        // Each overload chain ends in one method that takes a View; a view name goes through
        // view() first.
        return retrieveDocumentByWebdavDocumentVersionId(documentVersionId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID documentVersionId, String viewName) {
        return retrieveDocumentByWebdavDocumentVersionId(documentVersionId, view(viewName));
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        // Only the version's id is used; the result is null when no document owns that version.
        return retrieveDocumentByWebdavDocumentVersionId(documentVersion.getId());
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion documentVersion) {
        // The NN variants throw DOCUMENT_NOT_FOUND instead of returning null.
        return nn(retrieveDocumentByWebdavDocumentVersionId(documentVersion.getId(), DEFAULT_VIEW));
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion, String viewName) {
        return retrieveDocumentByWebdavDocumentVersionId(documentVersion.getId(), viewName);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion documentVersion, String viewName) {
        return nn(retrieveDocumentByWebdavDocumentVersionId(documentVersion.getId(), viewName));
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion, View view) {
        return retrieveDocumentByWebdavDocumentVersionId(documentVersion.getId(), view);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion documentVersion, View view) {
        return nn(retrieveDocumentByWebdavDocumentVersionId(documentVersion.getId(), view));
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorId(UUID fileDescriptorId) {
        return retrieveDocumentByFileDescriptorId(fileDescriptorId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorId(UUID fileDescriptorId, String viewName) {
        return retrieveDocumentByFileDescriptorId(fileDescriptorId, view(viewName));
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorIdNN(UUID fileDescriptorId) {
        // Same chain for NN: the default name becomes a View, and the final lookup is wrapped by
        // nn.
        return retrieveDocumentByFileDescriptorIdNN(fileDescriptorId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorIdNN(UUID fileDescriptorId, String viewName) {
        return retrieveDocumentByFileDescriptorIdNN(fileDescriptorId, view(viewName));
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorIdNN(UUID fileDescriptorId, View view) {
        return nn(retrieveDocumentByFileDescriptorId(fileDescriptorId, view));
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptor(FileDescriptor fileDescriptor) {
        return retrieveDocumentByFileDescriptorId(fileDescriptor.getId());
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorNN(FileDescriptor fileDescriptor) {
        return retrieveDocumentByFileDescriptorIdNN(fileDescriptor.getId());
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptor(FileDescriptor fileDescriptor, String viewName) {
        return retrieveDocumentByFileDescriptorId(fileDescriptor.getId(), viewName);
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorNN(FileDescriptor fileDescriptor, String viewName) {
        return retrieveDocumentByFileDescriptorIdNN(fileDescriptor.getId(), viewName);
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptor(FileDescriptor fileDescriptor, View view) {
        return retrieveDocumentByFileDescriptorId(fileDescriptor.getId(), view);
    }

    @Override
    public WebdavDocument retrieveDocumentByFileDescriptorNN(FileDescriptor fileDescriptor, View view) {
        return retrieveDocumentByFileDescriptorIdNN(fileDescriptor.getId(), view);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId) {
        return retrieveDocumentByWebdavDocumentId(documentId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId, String viewName) {
        return retrieveDocumentByWebdavDocumentId(documentId, view(viewName));
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId) {
        return retrieveDocumentByWebdavDocumentIdNN(documentId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId, String viewName) {
        return retrieveDocumentByWebdavDocumentIdNN(documentId, view(viewName));
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId, View view) {
        return nn(retrieveDocumentByWebdavDocumentId(documentId, view));
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentId(UUID documentId) {
        // Without a timeout, the configured WebDAV lock timeout is used.
        return lockDocumentByWebdavDocumentId(documentId, webdavConfig.getWebdavLockTimeout());
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocument(WebdavDocument document) {
        return lockDocumentByWebdavDocumentId(document.getId());
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocument(WebdavDocument document, long timeout) {
        return lockDocumentByWebdavDocumentId(document.getId(), timeout);
    }

    @Override
    public WebdavDocument unlockDocumentByWebdavDocument(WebdavDocument document) {
        return unlockDocumentByWebdavDocumentId(document.getId());
    }

    @Override
    public WebdavDocument updateDocumentByWebdavDocument(WebdavDocument document, FileDescriptor newFileDescriptor) {
        return updateDocumentByWebdavDocumentId(document.getId(), newFileDescriptor);
    }

    @Override
    public void removeDocumentByWebdavDocument(WebdavDocument document) {
        removeDocumentByWebdavDocumentId(document.getId());
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentVersionId(UUID documentVersionId) {
        // The document id is resolved in a separate read under its own read-right check; the lock
        // method then loads the document again by that id inside its own transaction.
        return lockDocumentByWebdavDocumentId(documentIdByVersionId(documentVersionId));
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentVersionId(UUID documentVersionId, long timeout) {
        return lockDocumentByWebdavDocumentId(documentIdByVersionId(documentVersionId), timeout);
    }

    @Override
    public WebdavDocument unlockDocumentByWebdavDocumentVersionId(UUID documentVersionId) {
        return unlockDocumentByWebdavDocumentId(documentIdByVersionId(documentVersionId));
    }

    @Override
    public WebdavDocument updateDocumentByWebdavDocumentVersionId(UUID documentVersionId, FileDescriptor newFileDescriptor) {
        // Updates the document that owns this version, not the version itself; the new file goes
        // into a new last version or into the existing last version, depending on the versioning
        // flag.
        return updateDocumentByWebdavDocumentId(documentIdByVersionId(documentVersionId), newFileDescriptor);
    }

    @Override
    public void removeDocumentByWebdavDocumentVersionId(UUID documentVersionId) {
        removeDocumentByWebdavDocumentId(documentIdByVersionId(documentVersionId));
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        return lockDocumentByWebdavDocumentId(documentIdByVersionId(documentVersion.getId()));
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion, long timeout) {
        return lockDocumentByWebdavDocumentId(documentIdByVersionId(documentVersion.getId()), timeout);
    }

    @Override
    public WebdavDocument unlockDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        return unlockDocumentByWebdavDocumentId(documentIdByVersionId(documentVersion.getId()));
    }

    @Override
    public WebdavDocument updateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion, FileDescriptor newFileDescriptor) {
        return updateDocumentByWebdavDocumentId(documentIdByVersionId(documentVersion.getId()), newFileDescriptor);
    }

    @Override
    public void removeDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        removeDocumentByWebdavDocumentId(documentIdByVersionId(documentVersion.getId()));
    }

    @Override
    public WebdavDocument lockDocumentByFileDescriptorId(UUID fileDescriptorId) {
        // An unknown descriptor, or one that no version refers to, throws DOCUMENT_NOT_FOUND from
        // the NN lookup before any lock work starts.
        return lockDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptorId));
    }

    @Override
    public WebdavDocument lockDocumentByFileDescriptorId(UUID fileDescriptorId, long timeout) {
        return lockDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptorId), timeout);
    }

    @Override
    public WebdavDocument unlockDocumentByFileDescriptorId(UUID fileDescriptorId) {
        return unlockDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptorId));
    }

    @Override
    public WebdavDocument updateDocumentByFileDescriptorId(UUID fileDescriptorId, FileDescriptor newFileDescriptor) {
        return updateDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptorId), newFileDescriptor);
    }

    @Override
    public void removeDocumentByFileDescriptorId(UUID fileDescriptorId) {
        removeDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptorId));
    }

    @Override
    public WebdavDocument lockDocumentByFileDescriptor(FileDescriptor fileDescriptor) {
        return lockDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptor.getId()));
    }

    @Override
    public WebdavDocument lockDocumentByFileDescriptor(FileDescriptor fileDescriptor, long timeout) {
        return lockDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptor.getId()), timeout);
    }

    @Override
    public WebdavDocument unlockDocumentByFileDescriptor(FileDescriptor fileDescriptor) {
        return unlockDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptor.getId()));
    }

    @Override
    public WebdavDocument updateDocumentByFileDescriptor(FileDescriptor fileDescriptor, FileDescriptor newFileDescriptor) {
        return updateDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptor.getId()), newFileDescriptor);
    }

    @Override
    public void removeDocumentByFileDescriptor(FileDescriptor fileDescriptor) {
        removeDocumentByWebdavDocumentId(documentIdByFileDescriptorId(fileDescriptor.getId()));
    }

    @Override
    public WebdavDocument createVersioningDocumentByFileDescriptorId(UUID fileDescriptorId) {
        // The descriptor is loaded first, so an unknown id throws FILE_DESCRIPTOR_NOT_FOUND before
        // the create right is checked.
        return createDocument(loadFileDescriptor(fileDescriptorId), true);
    }

    @Override
    public WebdavDocument createNonVersioningDocumentByFileDescriptorId(UUID fileDescriptorId) {
        return createDocument(loadFileDescriptor(fileDescriptorId), false);
    }

    @Override
    public WebdavDocument createVersioningDocumentByFileDescriptor(FileDescriptor fileDescriptor) {
        // The given descriptor must already be stored; createDocument swaps it for the stored
        // instance inside its transaction.
        return createDocument(fileDescriptor, true);
    }

    @Override
    public WebdavDocument createNonVersioningDocumentByFileDescriptor(FileDescriptor fileDescriptor) {
        return createDocument(fileDescriptor, false);
    }

    @Override
    public WebdavDocument updateDocumentVersioning(WebdavDocument document, boolean versioningEnabled) {
        // The reload after the change uses DEFAULT_VIEW.
        return updateDocumentVersioning(document, versioningEnabled, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocument updateDocumentVersioning(WebdavDocument document, boolean versioningEnabled, String updateValidationViewName) {
        return updateDocumentVersioning(document, versioningEnabled, view(updateValidationViewName));
    }


    //// Helpers

    protected View view(String viewName) {
        // Looks up the named view of WebdavDocument in the view repository; every overload that
        // takes a view name goes through here.
        return persistence.getViewRepository().getView(WebdavDocument.class, viewName);
    }

    protected WebdavDocument nn(@Nullable WebdavDocument document) {
        // Whether the document exists is decided by the preconditions helper, not only by a null
        // check.
        if (!wprecond.doesDocumentExist(document))
            throw new WebdavDocumentNotFoundException(WebdavCause.DOCUMENT_NOT_FOUND);
        return document;
    }

    /**
     * Throws WebdavSecurityException carrying the given cause when the right is missing.
     */
    protected void checkPermitted(boolean permitted, WebdavCause cause) {
        if (!permitted)
            throw new WebdavSecurityException(cause);
    }

    @Nullable
    protected WebdavDocument loadDocument(String query, UUID id, View view) {
        // The read right is checked before the query runs; the query must contain an :id
        // parameter, which is bound to the given id.
        checkPermitted(wsec.isUserPermittedToGetPossibleReadDocument(), WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        return dataManager.load(LoadContext.create(WebdavDocument.class)
                .setQuery(LoadContext.createQuery(query).setParameter("id", id))
                .setView(view));
    }

    protected WebdavDocument findDocument(EntityManager em, UUID documentId) {
        // em.find by primary key runs inside the caller's transaction, so the result is managed; a
        // missing row throws through nn.
        return nn(em.find(WebdavDocument.class, documentId));
    }

    protected UUID documentIdByVersionId(UUID documentVersionId) {
        // Only the id of the loaded document is needed, so the light view name is passed; an
        // unknown version throws DOCUMENT_NOT_FOUND.
        return nn(retrieveDocumentByWebdavDocumentVersionId(documentVersionId, "_local")).getId();
    }

    protected UUID documentIdByFileDescriptorId(UUID fileDescriptorId) {
        // The NN overload throws when no version refers to the descriptor.
        return retrieveDocumentByFileDescriptorIdNN(fileDescriptorId, "_local").getId();
    }

    protected FileDescriptor loadFileDescriptor(UUID fileDescriptorId) {
        // Loaded through the data manager rather than the entity manager, outside any transaction
        // of this bean.
        FileDescriptor fileDescriptor = dataManager.load(LoadContext.create(FileDescriptor.class).setId(fileDescriptorId));
        if (fileDescriptor == null)
            throw new WebdavDocumentNotFoundException(WebdavCause.FILE_DESCRIPTOR_NOT_FOUND);
        return fileDescriptor;
    }

    /** The stored instance of the file descriptor, which the caller may hold only a copy of. */
    protected FileDescriptor storedFileDescriptor(EntityManager em, FileDescriptor fileDescriptor) {
        // em.find runs inside the caller's transaction, so the version gets a managed instance;
        // only the id of the argument is used.
        FileDescriptor stored = em.find(FileDescriptor.class, fileDescriptor.getId());
        if (stored == null)
            throw new WebdavDocumentNotFoundException(WebdavCause.FILE_DESCRIPTOR_NOT_FOUND);
        return stored;
    }

    protected boolean isOwner(WebdavLockDescriptor lock) {
        // A lock is owned when its creator's login equals the current session's login; expiry
        // plays no part here.
        return Objects.equals(lock.getCreatedBy(), sessionSource.getUserLogin());
    }

    /**
     * Returns the document's live lock when the current user holds it, or null when there is none;
     * an expired lock of another user counts as none and is removed.
     */
    @Nullable
    protected WebdavLockDescriptor checkNotLockedByAnotherUser(WebdavDocument document) {
        WebdavLockDescriptor lock = document.getWebdavLockDescriptor();
        // No lock, or the user's own lock whatever its age, is returned at once.
        if (lock == null || isOwner(lock))
            return lock;
        // Expiry is judged by the tools helper against the current time in milliseconds; a live
        // lock of another user refuses the operation.
        if (!wtools.isLockExpired(lock, timeSource.currentTimeMillis()))
            throw new WebdavResourceLockedException(WebdavCause.RESOURCE_IS_LOCKED_BEFORE);
        // The link is cleared and the lock row removed and flushed, so later steps in the same
        // transaction see the document unlocked.
        document.setWebdavLockDescriptor(null);
        // Uses the entity manager of the current transaction, so this method must be called inside
        // one, on a document managed by it.
        persistence.getEntityManager().remove(lock);
        persistence.getEntityManager().flush();
        return null;
    }
}
