/*
 * Every lookup ends in one of the View-taking methods of the first block, each of which hands a
 * JPQL string, an id and sometimes a natural version id to first or list. list checks the read
 * permission, binds :id and :naturalVersionId and loads through DataManager; first takes the head
 * of that list. Overloads with a view name resolve it through view(), overloads with an entity
 * pass only its id, and the NN forms wrap the result with nn and a cause for the lookup kind. The
 * create methods only build entities in memory and never save them.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.View;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavDocumentNotFoundException;
import com.telsaria.webdav.exception.WebdavSecurityException;
import com.telsaria.webdav.tools.WebdavSecurityTools;
import com.telsaria.webdav.tools.WebdavTools;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.stereotype.Service;

/**
 * Looks up the versions of documents and builds new, unsaved versions. Overloads without a view
 * load {@link #DEFAULT_VIEW}; the NN variants throw WebdavDocumentNotFoundException instead of
 * returning null. Reading needs the current user's right to read versions.
 */
@Service(WebdavDocumentVersionsManagementService.NAME)
public class WebdavDocumentVersionsManagementServiceBean implements WebdavDocumentVersionsManagementService {
    /**
     * Resolved through view() on each call of an overload that takes neither a view nor a view
     * name.
     */
    protected static final String DEFAULT_VIEW = "documentVersion-full-view";
    /**
     * Prefix for lookups by a version's own fields. Callers append a where clause that uses :id
     * and sometimes :naturalVersionId, which list binds.
     */
    protected static final String VERSIONS = "select v from webdav$WebdavDocumentVersion v ";
    /**
     * Self-join: g is the version picked by the appended condition, and v ranges over every
     * version that shares g's document. "distinct" keeps each v once when several g match, such as
     * two versions holding one file descriptor. Without it, each sibling would come back twice. A
     * version with no document finds nothing, because a null document compares equal to nothing in
     * SQL.
     */
    protected static final String VERSIONS_OF_DOCUMENT_OF = "select distinct v from webdav$WebdavDocumentVersion v, "
            + "webdav$WebdavDocumentVersion g where v.webdavDocument = g.webdavDocument and ";
    /**
     * Returns the lastVersion pointer of g's document, which may be g itself or another version.
     * The appended text must be a condition on g.
     */
    protected static final String LAST_VERSION_OF_DOCUMENT_OF = "select d.lastVersion from "
            + "webdav$WebdavDocumentVersion g join g.webdavDocument d where ";

    protected DataManager dataManager;
    /**
     * Used only for its view repository in view().
     */
    protected Persistence persistence;
    protected Metadata metadata;
    /**
     * Computes the SHA-1 hex of a stored file in createVersionByFileDescriptor.
     */
    protected WebdavTools wtools;
    /**
     * Consulted by list before every query.
     */
    protected WebdavSecurityTools wsec;
    /**
     * Its openStream method is passed to wtools as the source of the file's bytes.
     */
    protected FileStorageAPI fileStorage;

    public WebdavDocumentVersionsManagementServiceBean(DataManager dataManager, Persistence persistence, Metadata metadata,
                                                       WebdavTools wtools, WebdavSecurityTools wsec, FileStorageAPI fileStorage) {
        this.dataManager = dataManager;
        this.persistence = persistence;
        this.metadata = metadata;
        this.wtools = wtools;
        this.wsec = wsec;
        this.fileStorage = fileStorage;
    }

    //// The lookups that the overloads below resolve to

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentId(UUID webdavDocumentId, View view) {
        // Ascending natural id makes first return the lowest one. For natural ids 3, 1 and 2 it
        // returns the version with 1. An unknown document gives an empty list and so null.
        return first(view, VERSIONS + "where v.webdavDocument.id = :id order by v.naturalVersionId", webdavDocumentId);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentId(UUID webdavDocumentId, View view) {
        // Reads the document's lastVersion pointer, not the highest natural id. An unknown
        // document id gives no row and so null.
        return first(view, "select d.lastVersion from webdav$WebdavDocument d where d.id = :id", webdavDocumentId);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, View view) {
        // Finds the version g by its id, goes to its document and returns that document's
        // lastVersion. A version with no document is dropped by the inner join, giving null.
        return first(view, LAST_VERSION_OF_DOCUMENT_OF + "g.id = :id", webdavDocumentVersionId);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorId(UUID fileDescriptorId, View view) {
        // Same path as by version id, but g is found by its file descriptor. When several versions
        // hold that file descriptor, first takes the head of the result.
        return first(view, LAST_VERSION_OF_DOCUMENT_OF + "g.fileDescriptor.id = :id", fileDescriptorId);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, View view) {
        // A primary-key match gives at most one row. It still goes through list, so the read
        // permission check applies.
        return first(view, VERSIONS + "where v.id = :id", webdavDocumentVersionId);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(UUID webdavDocumentId, Long naturalVersionId, View view) {
        // The natural id is passed as the vararg, so list binds :naturalVersionId. A null natural
        // id is still bound, because Java wraps the single Long in a one-element array. A
        // comparison with null matches no row, so the result is null.
        return first(view, VERSIONS + "where v.webdavDocument.id = :id and v.naturalVersionId = :naturalVersionId",
                webdavDocumentId, naturalVersionId);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorId(UUID fileDescriptorId, View view) {
        // createVersionBasedOnVersion gives its copy the same file descriptor, so more than one
        // version can match. This query has no order by, so first keeps whichever row the database
        // returns first.
        return first(view, VERSIONS + "where v.fileDescriptor.id = :id", fileDescriptorId);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentId(UUID webdavDocumentId, View view) {
        // Ordered by ascending natural id. An unknown document id gives an empty list, not null.
        return list(view, VERSIONS + "where v.webdavDocument.id = :id order by v.naturalVersionId", webdavDocumentId);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersionId(UUID webdavDocumentVersionId, View view) {
        // The given version appears in its own result, since g = v satisfies the join.
        return list(view, VERSIONS_OF_DOCUMENT_OF + "g.id = :id order by v.naturalVersionId", webdavDocumentVersionId);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptorId(UUID fileDescriptorId, View view) {
        // Starts from every version that holds the file descriptor. The distinct prefix keeps
        // siblings from repeating when several of those versions share a document.
        return list(view, VERSIONS_OF_DOCUMENT_OF + "g.fileDescriptor.id = :id order by v.naturalVersionId", fileDescriptorId);
    }

    /**
     * The versions of the given version's document whose natural id is greater than the given one.
     */
    @Override
    public List<WebdavDocumentVersion> retrieveVersionsFollowingByWebdavDocumentVersion(UUID webdavDocumentVersionId, Long naturalVersionId, View view) {
        // The bound natural id need not be g's own. For example, g with 2, where the document has
        // natural ids 1 to 4, returns 3 and 4 in that order. A null natural id is bound as null
        // and matches nothing, so the list is empty.
        return list(view, VERSIONS_OF_DOCUMENT_OF + "g.id = :id and v.naturalVersionId > :naturalVersionId "
                + "order by v.naturalVersionId", webdavDocumentVersionId, naturalVersionId);
    }

    @Override
    public WebdavDocumentVersion createVersionByFileDescriptorId(UUID fileDescriptorId) {
        // A missing id gives null, reported as FILE_DESCRIPTOR_NOT_FOUND. This load does not go
        // through list, so the wsec permission check is not made here.
        FileDescriptor fileDescriptor = dataManager.load(LoadContext.create(FileDescriptor.class).setId(fileDescriptorId));
        if (fileDescriptor == null)
            throw new WebdavDocumentNotFoundException(WebdavCause.FILE_DESCRIPTOR_NOT_FOUND);
        return createVersionByFileDescriptor(fileDescriptor);
    }

    /**
     * A new, unsaved version of the file: its SHA-1 read from the file storage and its content type
     * from the file name. It belongs to no document yet and has no natural id.
     */
    @Override
    public WebdavDocumentVersion createVersionByFileDescriptor(FileDescriptor fileDescriptor) {
        // A new instance that is not persisted. Its document and natural id stay unset for the
        // caller to fill in.
        WebdavDocumentVersion version = metadata.create(WebdavDocumentVersion.class);
        version.setFileDescriptor(fileDescriptor);
        // The hash is computed from the stored file's content, read through
        // fileStorage.openStream, so the file must already be in storage.
        version.setSha1sum(wtools.calculateSha1Hex(fileDescriptor, fileStorage::openStream));
        // MediaTypeFactory picks the type from the file name's extension. A name with no known
        // extension, e.g. "data", falls back to application/octet-stream.
        version.setContentTypeAsMediaType(MediaTypeFactory.getMediaType(fileDescriptor.getName())
                .orElse(MediaType.APPLICATION_OCTET_STREAM));
        return version;
    }

    /**
     * A new, unsaved copy of the version: the same document, file, sums and natural id.
     */
    @Override
    public WebdavDocumentVersion createVersionBasedOnVersion(WebdavDocumentVersion originalWebdavDocumentVersion) {
        WebdavDocumentVersion version = metadata.create(WebdavDocumentVersion.class);
        // The copy holds references, not copies: the new version points to the same document and
        // FileDescriptor as the original.
        version.setWebdavDocument(originalWebdavDocumentVersion.getWebdavDocument());
        version.setFileDescriptor(originalWebdavDocumentVersion.getFileDescriptor());
        version.setSha1sum(originalWebdavDocumentVersion.getSha1sum());
        // The raw string is copied through setContentType, so the value is carried over without
        // being parsed as a media type.
        version.setContentType(originalWebdavDocumentVersion.getContentType());
        // The copy carries the same natural id as the original, so until one of them is changed,
        // two versions of the document share it.
        version.setNaturalVersionId(originalWebdavDocumentVersion.getNaturalVersionId());
        return version;
    }

    //// Overloads

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentId(UUID webdavDocumentId) {
        // DEFAULT_VIEW goes through the String overload, so the view repository is consulted on
        // every call.
        return retrieveFirstVersionByWebdavDocumentId(webdavDocumentId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentId(UUID webdavDocumentId, String viewName) {
        return retrieveFirstVersionByWebdavDocumentId(webdavDocumentId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentIdNN(UUID webdavDocumentId) {
        return retrieveFirstVersionByWebdavDocumentIdNN(webdavDocumentId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentIdNN(UUID webdavDocumentId, String viewName) {
        return retrieveFirstVersionByWebdavDocumentIdNN(webdavDocumentId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentIdNN(UUID webdavDocumentId, View view) {
        // A document with no versions, or an unknown document id, reaches nn as null and is thrown
        // as FIRST_VERSION_DOESNT_EXIST.
        return nn(retrieveFirstVersionByWebdavDocumentId(webdavDocumentId, view), WebdavCause.FIRST_VERSION_DOESNT_EXIST);
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocument(WebdavDocument webdavDocument) {
        // Only the id is used, so a stale document instance still queries current rows. A null
        // document throws NullPointerException at getId before any query or permission check.
        return retrieveFirstVersionByWebdavDocumentId(webdavDocument.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentNN(WebdavDocument webdavDocument) {
        return retrieveFirstVersionByWebdavDocumentIdNN(webdavDocument.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocument(WebdavDocument webdavDocument, String viewName) {
        return retrieveFirstVersionByWebdavDocumentId(webdavDocument.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentNN(WebdavDocument webdavDocument, String viewName) {
        return retrieveFirstVersionByWebdavDocumentIdNN(webdavDocument.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocument(WebdavDocument webdavDocument, View view) {
        return retrieveFirstVersionByWebdavDocumentId(webdavDocument.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentNN(WebdavDocument webdavDocument, View view) {
        return retrieveFirstVersionByWebdavDocumentIdNN(webdavDocument.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentId(UUID webdavDocumentId) {
        return retrieveLastVersionByWebdavDocumentId(webdavDocumentId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentId(UUID webdavDocumentId, String viewName) {
        return retrieveLastVersionByWebdavDocumentId(webdavDocumentId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentIdNN(UUID webdavDocumentId) {
        return retrieveLastVersionByWebdavDocumentIdNN(webdavDocumentId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentIdNN(UUID webdavDocumentId, String viewName) {
        return retrieveLastVersionByWebdavDocumentIdNN(webdavDocumentId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentIdNN(UUID webdavDocumentId, View view) {
        // An unknown document id also reaches nn as null and is reported with this same cause.
        return nn(retrieveLastVersionByWebdavDocumentId(webdavDocumentId, view), WebdavCause.LAST_VERSION_DOESNT_EXIST);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocument(WebdavDocument webdavDocument) {
        return retrieveLastVersionByWebdavDocumentId(webdavDocument.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentNN(WebdavDocument webdavDocument) {
        return retrieveLastVersionByWebdavDocumentIdNN(webdavDocument.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocument(WebdavDocument webdavDocument, String viewName) {
        return retrieveLastVersionByWebdavDocumentId(webdavDocument.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentNN(WebdavDocument webdavDocument, String viewName) {
        return retrieveLastVersionByWebdavDocumentIdNN(webdavDocument.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocument(WebdavDocument webdavDocument, View view) {
        return retrieveLastVersionByWebdavDocumentId(webdavDocument.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentNN(WebdavDocument webdavDocument, View view) {
        return retrieveLastVersionByWebdavDocumentIdNN(webdavDocument.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId) {
        return retrieveLastVersionByWebdavDocumentVersionId(webdavDocumentVersionId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String viewName) {
        return retrieveLastVersionByWebdavDocumentVersionId(webdavDocumentVersionId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId) {
        return retrieveLastVersionByWebdavDocumentVersionIdNN(webdavDocumentVersionId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId, String viewName) {
        return retrieveLastVersionByWebdavDocumentVersionIdNN(webdavDocumentVersionId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId, View view) {
        // A version id that matches no row and a version with no document both give null here and
        // share LAST_VERSION_DOESNT_EXIST.
        return nn(retrieveLastVersionByWebdavDocumentVersionId(webdavDocumentVersionId, view), WebdavCause.LAST_VERSION_DOESNT_EXIST);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion) {
        // Only the version's id is used. An unsaved version, such as one from the create methods,
        // has no row for g, so the result is null.
        return retrieveLastVersionByWebdavDocumentVersionId(webdavDocumentVersion.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion) {
        return retrieveLastVersionByWebdavDocumentVersionIdNN(webdavDocumentVersion.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, String viewName) {
        return retrieveLastVersionByWebdavDocumentVersionId(webdavDocumentVersion.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion, String viewName) {
        return retrieveLastVersionByWebdavDocumentVersionIdNN(webdavDocumentVersion.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, View view) {
        return retrieveLastVersionByWebdavDocumentVersionId(webdavDocumentVersion.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion, View view) {
        return retrieveLastVersionByWebdavDocumentVersionIdNN(webdavDocumentVersion.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorId(UUID fileDescriptorId) {
        return retrieveLastVersionByFileDescriptorId(fileDescriptorId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorId(UUID fileDescriptorId, String viewName) {
        return retrieveLastVersionByFileDescriptorId(fileDescriptorId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorIdNN(UUID fileDescriptorId) {
        return retrieveLastVersionByFileDescriptorIdNN(fileDescriptorId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorIdNN(UUID fileDescriptorId, String viewName) {
        return retrieveLastVersionByFileDescriptorIdNN(fileDescriptorId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorIdNN(UUID fileDescriptorId, View view) {
        // A file descriptor held by no version gives null and the same LAST_VERSION_DOESNT_EXIST
        // cause as the other last-version lookups.
        return nn(retrieveLastVersionByFileDescriptorId(fileDescriptorId, view), WebdavCause.LAST_VERSION_DOESNT_EXIST);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptor(FileDescriptor fileDescriptor) {
        // Only the file descriptor's id goes into the query, so the instance need not be loaded
        // with any particular view.
        return retrieveLastVersionByFileDescriptorId(fileDescriptor.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorNN(FileDescriptor fileDescriptor) {
        return retrieveLastVersionByFileDescriptorIdNN(fileDescriptor.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptor(FileDescriptor fileDescriptor, String viewName) {
        return retrieveLastVersionByFileDescriptorId(fileDescriptor.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorNN(FileDescriptor fileDescriptor, String viewName) {
        return retrieveLastVersionByFileDescriptorIdNN(fileDescriptor.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptor(FileDescriptor fileDescriptor, View view) {
        return retrieveLastVersionByFileDescriptorId(fileDescriptor.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveLastVersionByFileDescriptorNN(FileDescriptor fileDescriptor, View view) {
        return retrieveLastVersionByFileDescriptorIdNN(fileDescriptor.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId) {
        return retrieveConcreteVersionByWebdavDocumentVersionId(webdavDocumentVersionId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String viewName) {
        return retrieveConcreteVersionByWebdavDocumentVersionId(webdavDocumentVersionId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId) {
        return retrieveConcreteVersionByWebdavDocumentVersionIdNN(webdavDocumentVersionId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId, String viewName) {
        return retrieveConcreteVersionByWebdavDocumentVersionIdNN(webdavDocumentVersionId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId, View view) {
        // VERSION_OF_DOCUMENT_NOT_FOUND is the cause shared by the NN forms of all three concrete
        // lookups.
        return nn(retrieveConcreteVersionByWebdavDocumentVersionId(webdavDocumentVersionId, view), WebdavCause.VERSION_OF_DOCUMENT_NOT_FOUND);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(UUID webdavDocumentId, Long naturalVersionId) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(webdavDocumentId, naturalVersionId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(UUID webdavDocumentId, Long naturalVersionId, String viewName) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(webdavDocumentId, naturalVersionId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(UUID webdavDocumentId, Long naturalVersionId) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(webdavDocumentId, naturalVersionId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(UUID webdavDocumentId, Long naturalVersionId, String viewName) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(webdavDocumentId, naturalVersionId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(UUID webdavDocumentId, Long naturalVersionId, View view) {
        // A null natural id never matches, so this always throws for it.
        return nn(retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(webdavDocumentId, naturalVersionId, view), WebdavCause.VERSION_OF_DOCUMENT_NOT_FOUND);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalId(WebdavDocument webdavDocument, Long naturalVersionId) {
        // The document's id with the natural id picks one version of that document, subject to the
        // same permission check as every lookup.
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(webdavDocument.getId(), naturalVersionId);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalIdNN(WebdavDocument webdavDocument, Long naturalVersionId) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(webdavDocument.getId(), naturalVersionId);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalId(WebdavDocument webdavDocument, Long naturalVersionId, String viewName) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(webdavDocument.getId(), naturalVersionId, viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalIdNN(WebdavDocument webdavDocument, Long naturalVersionId, String viewName) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(webdavDocument.getId(), naturalVersionId, viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalId(WebdavDocument webdavDocument, Long naturalVersionId, View view) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(webdavDocument.getId(), naturalVersionId, view);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalIdNN(WebdavDocument webdavDocument, Long naturalVersionId, View view) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(webdavDocument.getId(), naturalVersionId, view);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorId(UUID fileDescriptorId) {
        return retrieveConcreteVersionByFileDescriptorId(fileDescriptorId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorId(UUID fileDescriptorId, String viewName) {
        return retrieveConcreteVersionByFileDescriptorId(fileDescriptorId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorIdNN(UUID fileDescriptorId) {
        return retrieveConcreteVersionByFileDescriptorIdNN(fileDescriptorId, DEFAULT_VIEW);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorIdNN(UUID fileDescriptorId, String viewName) {
        return retrieveConcreteVersionByFileDescriptorIdNN(fileDescriptorId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorIdNN(UUID fileDescriptorId, View view) {
        // A file descriptor that no version holds gives null and then this exception.
        return nn(retrieveConcreteVersionByFileDescriptorId(fileDescriptorId, view), WebdavCause.VERSION_OF_DOCUMENT_NOT_FOUND);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptor(FileDescriptor fileDescriptor) {
        return retrieveConcreteVersionByFileDescriptorId(fileDescriptor.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorNN(FileDescriptor fileDescriptor) {
        return retrieveConcreteVersionByFileDescriptorIdNN(fileDescriptor.getId());
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptor(FileDescriptor fileDescriptor, String viewName) {
        return retrieveConcreteVersionByFileDescriptorId(fileDescriptor.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorNN(FileDescriptor fileDescriptor, String viewName) {
        return retrieveConcreteVersionByFileDescriptorIdNN(fileDescriptor.getId(), viewName);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptor(FileDescriptor fileDescriptor, View view) {
        return retrieveConcreteVersionByFileDescriptorId(fileDescriptor.getId(), view);
    }

    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorNN(FileDescriptor fileDescriptor, View view) {
        return retrieveConcreteVersionByFileDescriptorIdNN(fileDescriptor.getId(), view);
    }

    /**
     * The list lookups have no NN form: an empty list stands for "not found" and nothing is
     * thrown.
     */
    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentId(UUID webdavDocumentId) {
        return retrieveAllVersionsByWebdavDocumentId(webdavDocumentId, DEFAULT_VIEW);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentId(UUID webdavDocumentId, String viewName) {
        return retrieveAllVersionsByWebdavDocumentId(webdavDocumentId, view(viewName));
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocument(WebdavDocument webdavDocument) {
        return retrieveAllVersionsByWebdavDocumentId(webdavDocument.getId());
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocument(WebdavDocument webdavDocument, String viewName) {
        return retrieveAllVersionsByWebdavDocumentId(webdavDocument.getId(), viewName);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocument(WebdavDocument webdavDocument, View view) {
        return retrieveAllVersionsByWebdavDocumentId(webdavDocument.getId(), view);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersionId(UUID webdavDocumentVersionId) {
        // Uses DEFAULT_VIEW, resolved through the String overload.
        return retrieveAllVersionsByWebdavDocumentVersionId(webdavDocumentVersionId, DEFAULT_VIEW);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String viewName) {
        return retrieveAllVersionsByWebdavDocumentVersionId(webdavDocumentVersionId, view(viewName));
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion) {
        return retrieveAllVersionsByWebdavDocumentVersionId(webdavDocumentVersion.getId());
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, String viewName) {
        return retrieveAllVersionsByWebdavDocumentVersionId(webdavDocumentVersion.getId(), viewName);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, View view) {
        return retrieveAllVersionsByWebdavDocumentVersionId(webdavDocumentVersion.getId(), view);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptorId(UUID fileDescriptorId) {
        return retrieveAllVersionsByFileDescriptorId(fileDescriptorId, DEFAULT_VIEW);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptorId(UUID fileDescriptorId, String viewName) {
        return retrieveAllVersionsByFileDescriptorId(fileDescriptorId, view(viewName));
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptor(FileDescriptor fileDescriptor) {
        return retrieveAllVersionsByFileDescriptorId(fileDescriptor.getId());
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptor(FileDescriptor fileDescriptor, String viewName) {
        return retrieveAllVersionsByFileDescriptorId(fileDescriptor.getId(), viewName);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptor(FileDescriptor fileDescriptor, View view) {
        return retrieveAllVersionsByFileDescriptorId(fileDescriptor.getId(), view);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveVersionsFollowingByWebdavDocumentVersion(UUID webdavDocumentVersionId, Long naturalVersionId) {
        // Uses DEFAULT_VIEW. The natural id is passed on unchanged, so null still gives an empty
        // list.
        return retrieveVersionsFollowingByWebdavDocumentVersion(webdavDocumentVersionId, naturalVersionId, DEFAULT_VIEW);
    }

    @Override
    public List<WebdavDocumentVersion> retrieveVersionsFollowingByWebdavDocumentVersion(UUID webdavDocumentVersionId, Long naturalVersionId, String viewName) {
        return retrieveVersionsFollowingByWebdavDocumentVersion(webdavDocumentVersionId, naturalVersionId, view(viewName));
    }

    @Override
    public WebdavDocumentVersion createVersionBasedOnVersionId(UUID originalWebdavDocumentVersionId) {
        // The original is loaded with DEFAULT_VIEW through the NN lookup. An unknown id throws
        // VERSION_OF_DOCUMENT_NOT_FOUND, and the read permission check applies before the copy is
        // built.
        return createVersionBasedOnVersion(retrieveConcreteVersionByWebdavDocumentVersionIdNN(originalWebdavDocumentVersionId));
    }

    @Override
    public WebdavDocumentVersion createVersionBasedOnDocumentIdAndNaturalVersionId(UUID webdavDocumentId, Long originalNaturalVersionId) {
        // Like the by-id copy, but the original is found by document and natural id. The copy
        // keeps that natural id.
        return createVersionBasedOnVersion(retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(webdavDocumentId, originalNaturalVersionId));
    }

    @Override
    public WebdavDocumentVersion createVersionBasedOnDocumentAndNaturalVersionId(WebdavDocument webdavDocument, Long originalNaturalVersionId) {
        // A null document throws NullPointerException at getId before any lookup.
        return createVersionBasedOnDocumentIdAndNaturalVersionId(webdavDocument.getId(), originalNaturalVersionId);
    }


    //// Helpers

    protected View view(String viewName) {
        // The name is looked up for WebdavDocumentVersion on each call; nothing is cached here.
        return persistence.getViewRepository().getView(WebdavDocumentVersion.class, viewName);
    }

    /**
     * Shared by every NN method, which differ only in the cause passed in.
     */
    protected WebdavDocumentVersion nn(@Nullable WebdavDocumentVersion version, WebdavCause cause) {
        if (version == null)
            throw new WebdavDocumentNotFoundException(cause);
        return version;
    }

    @Nullable
    protected WebdavDocumentVersion first(View view, String query, Object id, Object... naturalVersionId) {
        // The whole result is loaded and only element 0 is used. Where the query has an order by,
        // that order decides which version is returned.
        List<WebdavDocumentVersion> versions = list(view, query, id, naturalVersionId);
        return versions.isEmpty() ? null : versions.get(0);
    }

    /**
     * Runs a query with the parameter id and, when given, naturalVersionId.
     */
    protected List<WebdavDocumentVersion> list(View view, String query, Object id, Object... naturalVersionId) {
        // The check runs before the query is built, so a user without the right gets
        // WebdavSecurityException even for ids that match nothing.
        if (!wsec.isUserPermittedToGetPossibleReadDocumentVersion())
            throw new WebdavSecurityException(WebdavCause.READ_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER);
        LoadContext.Query q = LoadContext.createQuery(query).setParameter("id", id);
        // Only the first extra argument is used. Passing none leaves :naturalVersionId unbound, so
        // any query that names it must be given one.
        if (naturalVersionId.length > 0)
            q.setParameter("naturalVersionId", naturalVersionId[0]);
        // The entity class here matches every query in this class, since each one selects a
        // WebdavDocumentVersion, whether as v or as d.lastVersion.
        return dataManager.loadList(LoadContext.create(WebdavDocumentVersion.class).setQuery(q).setView(view));
    }
}
