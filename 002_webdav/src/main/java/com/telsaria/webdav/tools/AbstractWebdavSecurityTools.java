/*
 * Answers the current user's rights on WebDAV documents, document versions and file descriptors
 * using the security bean, loading a document through the data manager when only its id is given.
 * Each check first asks for the entity-level right, and only when that passes and a document
 * exists does it also ask the row-level constraint for that instance. A null document therefore
 * passes on the entity-level right alone. The helper beans are passed in through the constructor
 * and kept in protected fields, so subclasses can use them for the remaining interface checks.
 */
package com.telsaria.webdav.tools;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Security;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.ConstraintOperationType;
import com.telsaria.cuba.security.entity.EntityOp;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The checks that need only the security and data beans; subclasses add those that need
 * persistence.
 */
public abstract class AbstractWebdavSecurityTools implements WebdavSecurityTools {
    protected DataManager dataManager;
    protected Security sec;
    protected UserSessionSource sessionSource;
    protected WebdavTools wtools;
    protected WebdavPreconditions wprecond;

    protected AbstractWebdavSecurityTools(DataManager dataManager, Security sec, UserSessionSource sessionSource,
                                          WebdavTools wtools, WebdavPreconditions wprecond) {
        this.dataManager = dataManager;
        this.sec = sec;
        this.sessionSource = sessionSource;
        this.wtools = wtools;
        this.wprecond = wprecond;
    }

    @Override
    public boolean isUserPermittedToGetPossibleReadDocument() {
        // These three checks ask only the entity-level READ right, with no instance, so row
        // constraints play no part.
        return sec.isEntityOpPermitted(WebdavDocument.class, EntityOp.READ);
    }

    @Override
    public boolean isUserPermittedToGetPossibleReadDocumentVersion() {
        return sec.isEntityOpPermitted(WebdavDocumentVersion.class, EntityOp.READ);
    }

    @Override
    public boolean isUserPermittedToGetPossibleReadFileDescriptor() {
        return sec.isEntityOpPermitted(FileDescriptor.class, EntityOp.READ);
    }

    @Override
    public boolean isUserPermittedToGetPossibleCreateDocument(@Nullable WebdavDocument document) {
        // For example, with CREATE granted, a null document gives true, while an existing document
        // whose CREATE constraint fails gives false.
        return isPermitted(document, EntityOp.CREATE, ConstraintOperationType.CREATE);
    }

    @Override
    public boolean isUserPermittedToGetPossibleUpdateDocument(@Nullable WebdavDocument document) {
        return isPermitted(document, EntityOp.UPDATE, ConstraintOperationType.UPDATE);
    }

    @Override
    public boolean isUserPermittedToGetPossibleDeleteDocument(@Nullable WebdavDocument document) {
        return isPermitted(document, EntityOp.DELETE, ConstraintOperationType.DELETE);
    }

    /** A document that no longer exists passes, as in the checks of the subclasses. */
    @Override
    public boolean isUserPermittedToReadDocumentById(UUID documentId) {
        // Returning early when READ is not granted avoids loading the document at all.
        if (!isUserPermittedToGetPossibleReadDocument())
            return false;
        // The data manager returns null for an id it cannot find, and that null then passes the
        // existence test below.
        WebdavDocument document = dataManager.load(LoadContext.create(WebdavDocument.class).setId(documentId));
        return !wprecond.doesDocumentExist(document) || sec.isPermitted(document, ConstraintOperationType.READ);
    }

    protected boolean isPermitted(@Nullable WebdavDocument document, EntityOp op, ConstraintOperationType constraintOp) {
        // The entity-level right is asked first and short-circuits; the row constraint is asked
        // only for a non-null document.
        return sec.isEntityOpPermitted(WebdavDocument.class, op)
                && (!wprecond.doesDocumentExist(document) || sec.isPermitted(document, constraintOp));
    }
}
