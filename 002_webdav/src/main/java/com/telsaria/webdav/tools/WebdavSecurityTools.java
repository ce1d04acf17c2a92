/*
 * Declares the checks of the current user's rights on WebDAV documents, document versions and file
 * descriptors. These rights are asked by entity type, by an instance, by an id, or through a
 * related version or file descriptor. AbstractWebdavSecurityTools implements the entity-level
 * reads, the create, update and delete checks for a document, and the read of a document by id. In
 * those implementations a document that does not exist passes on the entity-level right alone. The
 * checks by version and by file descriptor are left to subclasses.
 */
package com.telsaria.webdav.tools;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The current user's rights on documents, versions and file descriptors. "GetPossible" checks ask
 * for the entity-level right and, for a given document, its row-level constraint.
 */
public interface WebdavSecurityTools {

    boolean isUserPermittedToGetPossibleReadDocument();

    boolean isUserPermittedToGetPossibleReadDocumentVersion();

    boolean isUserPermittedToGetPossibleReadFileDescriptor();

    /**
     * In AbstractWebdavSecurityTools a null document is allowed here whenever CREATE on the
     * document entity is granted.
     */
    boolean isUserPermittedToGetPossibleCreateDocument(@Nullable WebdavDocument document);

    boolean isUserPermittedToGetPossibleUpdateDocument(@Nullable WebdavDocument document);

    boolean isUserPermittedToGetPossibleDeleteDocument(@Nullable WebdavDocument document);

    /**
     * AbstractWebdavSecurityTools loads the document by this id and allows an id that matches no
     * document, provided the entity-level READ right is granted.
     */
    boolean isUserPermittedToReadDocumentById(UUID documentId);

    boolean isUserPermittedToReadDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    boolean isUserPermittedToCreateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    boolean isUserPermittedToUpdateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    boolean isUserPermittedToDeleteDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

    boolean isUserPermittedToReadDocumentByFileDescriptor(FileDescriptor fileDescriptor);

    boolean isUserPermittedToReadDocumentByFileDescriptorId(UUID fileDescriptorId);

    boolean isUserPermittedToReadDocumentVersionById(UUID documentVersionId);

    boolean isUserPermittedToReadDocumentVersionByFileDescriptor(FileDescriptor fileDescriptor);

    boolean isUserPermittedToReadDocumentVersion(WebdavDocumentVersion documentVersion);

    boolean isUserPermittedToReadFileDescriptorById(UUID fileDescriptorId);

    boolean isUserPermittedToReadFileDescriptor(FileDescriptor fileDescriptor);
}
