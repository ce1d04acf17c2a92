/*
 * Declares the contract for finding, locking, unlocking, updating, creating and removing WebDAV
 * documents. Each operation is offered once for each way of naming the document: its id, the
 * document entity, a version id or version entity, or a file descriptor id or entity. Retrieval
 * overloads can also take a view, either by name or as a View object. Most lookup keys come in a
 * @Nullable form and an NN-suffixed form declared without that annotation. Lock operations are
 * declared without @Nullable, while the matching unlock operations may return null. Updates either
 * swap in a new FileDescriptor or apply a MergePolicy to a list of versions, and creation picks a
 * versioning or non-versioning document.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.View;
import com.telsaria.webdav.annotation.Mutable;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.merge.MergePolicy;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Service for managing WebDAV documents and their versions.
 */
public interface WebdavDocumentsManagementService {

    String NAME = "webdav_WebdavDocumentsManagementService";

    //// Retrieve Operations

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID documentVersionId);

    /**
     * Same version-id lookup as the one-argument form, with the view given by name; the next
     * overload takes a View object instead.
     */
    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID documentVersionId, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID documentVersionId, View view);

    @Nullable
    WebdavDocument retrieveDocumentByFileDescriptorId(UUID fileDescriptorId);

    WebdavDocument retrieveDocumentByFileDescriptorIdNN(UUID fileDescriptorId);

    @Nullable
    WebdavDocument retrieveDocumentByFileDescriptorId(UUID fileDescriptorId, String viewName);

    WebdavDocument retrieveDocumentByFileDescriptorIdNN(UUID fileDescriptorId, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByFileDescriptorId(UUID fileDescriptorId, View view);

    WebdavDocument retrieveDocumentByFileDescriptorIdNN(UUID fileDescriptorId, View view);

    /**
     * Takes the FileDescriptor entity itself rather than its id; it has the same nullable, NN,
     * view-name and View variants as the id key.
     */
    @Nullable
    WebdavDocument retrieveDocumentByFileDescriptor(FileDescriptor fileDescriptor);

    WebdavDocument retrieveDocumentByFileDescriptorNN(FileDescriptor fileDescriptor);

    @Nullable
    WebdavDocument retrieveDocumentByFileDescriptor(FileDescriptor fileDescriptor, String viewName);

    WebdavDocument retrieveDocumentByFileDescriptorNN(FileDescriptor fileDescriptor, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByFileDescriptor(FileDescriptor fileDescriptor, View view);

    WebdavDocument retrieveDocumentByFileDescriptorNN(FileDescriptor fileDescriptor, View view);

    /**
     * Looks up by the document's own id, the most direct key in this group.
     */
    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId);

    WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId, String viewName);

    WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId, View view);

    WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId, View view);

    /**
     * Resolves the owning document from a version entity, mirroring the version-id lookups above
     * but with NN variants added.
     */
    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion documentVersion);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion, String viewName);

    WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion documentVersion, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion, View view);

    WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion documentVersion, View view);

    //// Lock Operations

    WebdavDocument lockDocumentByWebdavDocumentId(UUID documentId);

    /**
     * Same key as the one-argument form, plus a long timeout whose unit the signature leaves open;
     * every lock key has this paired overload.
     */
    WebdavDocument lockDocumentByWebdavDocumentId(UUID documentId, long timeout);

    /**
     * Locks by a document instance that the caller already holds, and returns a WebdavDocument
     * rather than void.
     */
    WebdavDocument lockDocumentByWebdavDocument(WebdavDocument document);

    WebdavDocument lockDocumentByWebdavDocument(WebdavDocument document, long timeout);

    WebdavDocument lockDocumentByWebdavDocumentVersionId(UUID documentVersionId);

    WebdavDocument lockDocumentByWebdavDocumentVersionId(UUID documentVersionId, long timeout);

    WebdavDocument lockDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    WebdavDocument lockDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion, long timeout);

    WebdavDocument lockDocumentByFileDescriptorId(UUID fileDescriptorId);

    WebdavDocument lockDocumentByFileDescriptorId(UUID fileDescriptorId, long timeout);

    WebdavDocument lockDocumentByFileDescriptor(FileDescriptor fileDescriptor);

    WebdavDocument lockDocumentByFileDescriptor(FileDescriptor fileDescriptor, long timeout);

    //// Unlock Operations

    @Nullable
    WebdavDocument unlockDocumentByWebdavDocumentId(UUID documentId);

    @Nullable
    WebdavDocument unlockDocumentByWebdavDocument(WebdavDocument document);

    @Nullable
    WebdavDocument unlockDocumentByWebdavDocumentVersionId(UUID documentVersionId);

    @Nullable
    WebdavDocument unlockDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    @Nullable
    WebdavDocument unlockDocumentByFileDescriptorId(UUID fileDescriptorId);

    @Nullable
    WebdavDocument unlockDocumentByFileDescriptor(FileDescriptor fileDescriptor);

    //// Update Operations

    WebdavDocument updateDocumentByConcreteVersions(
            @Mutable WebdavDocument document,
            @Mutable List<WebdavDocumentVersion> concreteVersionsToUpdateByArtificialDefaultConcreteVersions,
            MergePolicy<WebdavDocumentVersion> mergePolicy
    );

    WebdavDocument updateDocumentByWebdavDocumentId(
            UUID documentId,
            FileDescriptor newFileDescriptor
    );

    WebdavDocument updateDocumentByWebdavDocument(
            @Mutable WebdavDocument document,
            FileDescriptor newFileDescriptor
    );

    WebdavDocument updateDocumentByWebdavDocumentVersionId(
            UUID documentVersionId,
            FileDescriptor newFileDescriptor
    );

    WebdavDocument updateDocumentByWebdavDocumentVersion(
            WebdavDocumentVersion documentVersion,
            FileDescriptor newFileDescriptor
    );

    WebdavDocument updateDocumentByFileDescriptorId(
            UUID fileDescriptorId,
            FileDescriptor newFileDescriptor
    );

    /**
     * Both arguments are FileDescriptors: the first finds the existing document and the second is
     * the new content.
     */
    WebdavDocument updateDocumentByFileDescriptor(
            FileDescriptor fileDescriptor,
            FileDescriptor newFileDescriptor
    );

    //// Create Operations

    WebdavDocument createVersioningDocumentByFileDescriptorId(UUID fileDescriptorId);

    /**
     * Non-versioning counterpart of the creation method above, keyed by the same file descriptor
     * id.
     */
    WebdavDocument createNonVersioningDocumentByFileDescriptorId(UUID fileDescriptorId);

    WebdavDocument createVersioningDocumentByFileDescriptor(FileDescriptor fileDescriptor);

    WebdavDocument createNonVersioningDocumentByFileDescriptor(FileDescriptor fileDescriptor);

    /**
     * Sets versioningEnabled on an existing document; the next two overloads add an update
     * validation view, given either as a View object or by name.
     */
    WebdavDocument updateDocumentVersioning(WebdavDocument document, boolean versioningEnabled);

    WebdavDocument updateDocumentVersioning(WebdavDocument document, boolean versioningEnabled, View updateValidationView);

    WebdavDocument updateDocumentVersioning(WebdavDocument document, boolean versioningEnabled, String updateValidationViewName);

    //// Remove Operations

    void removeDocumentByWebdavDocumentId(UUID documentId);

    /**
     * Removal returns void for every key, so the caller gets no document back to tell whether
     * anything was removed.
     */
    void removeDocumentByWebdavDocument(WebdavDocument webdavDocument);

    void removeDocumentByWebdavDocumentVersionId(UUID documentVersionId);

    void removeDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    void removeDocumentByFileDescriptorId(UUID fileDescriptorId);

    void removeDocumentByFileDescriptor(FileDescriptor fileDescriptor);

}
