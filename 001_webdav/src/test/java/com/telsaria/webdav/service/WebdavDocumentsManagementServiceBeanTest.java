/*
 * Tests for the documents service, which creates WebDAV documents from stored files, locks and
 * unlocks them, adds or replaces versions, merges user versions by policy, switches versioning and
 * removes documents. The service works as the current login: it checks entity rights before acting
 * and records the login as creator of versions and locks. Tests switch logins and deny rights
 * through the context to reach each refusal. Each refusal is matched by exception type and by its
 * WebdavCause.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.EntityOp;
import com.telsaria.webdav.WebdavTestContext;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavDocumentNotFoundException;
import com.telsaria.webdav.exception.WebdavException;
import com.telsaria.webdav.exception.WebdavRejectMergePolicyException;
import com.telsaria.webdav.exception.WebdavResourceLockedException;
import com.telsaria.webdav.exception.WebdavResourceNotLockedException;
import com.telsaria.webdav.exception.WebdavResourceUnLockException;
import com.telsaria.webdav.exception.WebdavSecurityException;
import com.telsaria.webdav.merge.CancelMyMergePolicy;
import com.telsaria.webdav.merge.CancelTheirMergePolicy;
import com.telsaria.webdav.merge.FastForwardMergePolicy;
import com.telsaria.webdav.merge.RebaseMergePolicy;
import com.telsaria.webdav.merge.RejectMergePolicy;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebdavDocumentsManagementServiceBeanTest {
    final WebdavTestContext ctx = new WebdavTestContext();
    final WebdavDocumentsManagementServiceBean documents = ctx.documents;

    @AfterEach
    void close() {
        ctx.close();
    }

    /**
     * Every document starts from a file named report.docx, so the content type checks below see
     * the same extension.
     */
    WebdavDocument create(boolean versioning, String content) throws Exception {
        FileDescriptor fd = ctx.storeFile("report.docx", content);
        return versioning ? documents.createVersioningDocumentByFileDescriptor(fd)
                : documents.createNonVersioningDocumentByFileDescriptor(fd);
    }

    /**
     * Checks both the exception type and the cause it carries, since several causes share one
     * exception type.
     */
    static void assertCause(WebdavCause cause, Class<? extends WebdavException> type, Executable call) {
        assertEquals(cause, assertThrows(type, call).getWebdavCause());
    }

    /**
     * Lists natural ids in the order the version service returns them, e.g. [1, 2] after one
     * update.
     */
    List<Long> naturalIds(WebdavDocument document) {
        return ctx.versions.retrieveAllVersionsByWebdavDocument(document).stream()
                .map(WebdavDocumentVersion::getNaturalVersionId).collect(Collectors.toList());
    }

    @Test
    void createsDocumentWithFirstVersionOfTheFile() throws Exception {
        // A versioning document starts with one version, natural id 1, holding the stored file.
        WebdavDocument document = create(true, "hello");

        WebdavDocumentVersion first = document.getLastVersion();
        assertTrue(document.getVersioning());
        assertEquals(1L, first.getNaturalVersionId());
        assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", first.getSha1sum());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", first.getContentType());
        // The version's creator is the current login, which is admin unless a test switches it.
        assertEquals("admin", first.getCreatedBy());
        assertFalse(create(false, "x").getVersioning());
    }

    @Test
    void retrievesDocumentOrNullOrThrowsForNN() throws Exception {
        WebdavDocument document = create(true, "a");

        assertEquals(document, documents.retrieveDocumentByWebdavDocumentId(document.getId()));
        assertEquals(document, documents.retrieveDocumentByFileDescriptor(document.getLastVersion().getFileDescriptor()));
        assertEquals(document, documents.retrieveDocumentByWebdavDocumentVersion(document.getLastVersion()));
        assertNull(documents.retrieveDocumentByWebdavDocumentId(UUID.randomUUID()));
        assertCause(WebdavCause.DOCUMENT_NOT_FOUND, WebdavDocumentNotFoundException.class,
                () -> documents.retrieveDocumentByWebdavDocumentIdNN(UUID.randomUUID()));
    }

    @Test
    void locksRefreshesAndUnlocksOnlyForTheOwner() throws Exception {
        WebdavDocument document = create(true, "a");

        WebdavDocument locked = documents.lockDocumentByWebdavDocument(document);
        // A lock taken without a timeout gets 600000 and belongs to the current login.
        assertEquals(600000L, locked.getWebdavLockDescriptor().getTimeout());
        assertEquals("admin", locked.getWebdavLockDescriptor().getCreatedBy());
        // Locking again as owner refreshes the same lock row with the new timeout instead of
        // making a second lock.
        WebdavDocument refreshed = documents.lockDocumentByWebdavDocumentId(document.getId(), 1000);
        assertEquals(locked.getWebdavLockDescriptor().getId(), refreshed.getWebdavLockDescriptor().getId());
        assertEquals(1000L, refreshed.getWebdavLockDescriptor().getTimeout());

        UserSessionSource.setCurrentLogin("bob");
        // Another login cannot lock, unlock or update while the owner's lock stands.
        assertCause(WebdavCause.RESOURCE_IS_LOCKED_BEFORE, WebdavResourceLockedException.class,
                () -> documents.lockDocumentByWebdavDocument(document));
        assertCause(WebdavCause.USER_IS_NOT_LOCK_OWNER, WebdavResourceUnLockException.class,
                () -> documents.unlockDocumentByWebdavDocument(document));
        assertCause(WebdavCause.RESOURCE_IS_LOCKED_BEFORE, WebdavResourceLockedException.class,
                () -> documents.updateDocumentByWebdavDocument(document, ctx.storeFile("b.docx", "b")));

        UserSessionSource.setCurrentLogin("admin");
        // Unlocking returns the document without a lock; a second unlock fails because nothing is
        // locked.
        assertNull(documents.unlockDocumentByWebdavDocument(document).getWebdavLockDescriptor());
        assertCause(WebdavCause.RESOURCE_NOT_LOCKED, WebdavResourceNotLockedException.class,
                () -> documents.unlockDocumentByWebdavDocumentId(document.getId()));
    }

    @Test
    void updateAddsVersionToVersioningDocumentAndReplacesTheOnlyOneOtherwise() throws Exception {
        WebdavDocument versioning = create(true, "a");
        FileDescriptor newFile = ctx.storeFile("report.docx", "b");

        // A versioning document gains version 2 holding the new file and keeps version 1.
        WebdavDocument updated = documents.updateDocumentByWebdavDocument(versioning, newFile);
        assertEquals(2L, updated.getLastVersion().getNaturalVersionId());
        assertEquals(newFile, updated.getLastVersion().getFileDescriptor());
        assertEquals(List.of(1L, 2L), naturalIds(updated));

        WebdavDocument nonVersioning = create(false, "a");
        FileDescriptor otherFile = ctx.storeFile("report.docx", "c");
        // A non-versioning document keeps its single version and only swaps the file inside it, so
        // the version entity is equal before and after.
        WebdavDocument replaced = documents.updateDocumentByWebdavDocumentVersion(nonVersioning.getLastVersion(), otherFile);
        assertEquals(List.of(1L), naturalIds(replaced));
        assertEquals(otherFile, replaced.getLastVersion().getFileDescriptor());
        assertEquals(nonVersioning.getLastVersion(), replaced.getLastVersion());
    }

    @Test
    void mergePolicyDecidesWhichVersionsAreKept() throws Exception {
        // The document starts with versions 1 and 2; each policy below is applied to this same
        // document in turn.
        WebdavDocument document = documents.updateDocumentByWebdavDocument(create(true, "a"), ctx.storeFile("r.docx", "b"));
        WebdavDocumentVersion v2 = document.getLastVersion();

        // rebase: the user's version based on v1 goes after the stored ones
        WebdavDocumentVersion fromUser = ctx.versions.createVersionBasedOnDocumentAndNaturalVersionId(document, 1L);
        // The version based on 1 is numbered after the stored ones, becoming 3.
        WebdavDocument rebased = documents.updateDocumentByConcreteVersions(document, List.of(fromUser), new RebaseMergePolicy<>());
        assertEquals(List.of(1L, 2L, 3L), naturalIds(rebased));
        assertEquals(fromUser, rebased.getLastVersion());

        // cancel mine: nothing of the user's is saved
        WebdavDocumentVersion mine = ctx.versions.createVersionBasedOnVersion(v2);
        // Natural id 9 is set by hand so that a save would be visible in the id list.
        mine.setNaturalVersionId(9L);
        assertEquals(List.of(1L, 2L, 3L), naturalIds(documents.updateDocumentByConcreteVersions(document, List.of(mine), new CancelMyMergePolicy<>())));

        // fast forward: the user's version is added, the stored ones stay
        assertEquals(List.of(1L, 2L, 3L, 9L), naturalIds(documents.updateDocumentByConcreteVersions(document, List.of(mine), new FastForwardMergePolicy<>())));

        // cancel theirs: the stored versions go, the user's become the document
        WebdavDocumentVersion theirs = ctx.versions.createVersionBasedOnVersion(v2);
        theirs.setNaturalVersionId(10L);
        // Cancel theirs drops every stored version and keeps only the user's one, id 10.
        WebdavDocument replaced = documents.updateDocumentByConcreteVersions(document, List.of(theirs), new CancelTheirMergePolicy<>());
        assertEquals(List.of(10L), naturalIds(replaced));

        // Reject throws even for an empty list of user versions, and the stored versions stay as
        // they were.
        assertThrows(WebdavRejectMergePolicyException.class,
                () -> documents.updateDocumentByConcreteVersions(document, List.of(), new RejectMergePolicy<>()));
        assertEquals(List.of(10L), naturalIds(replaced));
    }

    @Test
    void switchesVersioning() throws Exception {
        WebdavDocument document = create(false, "a");

        // After versioning is switched on, an update adds version 2 instead of replacing version
        // 1.
        assertTrue(documents.updateDocumentVersioning(document, true).getVersioning());
        assertEquals(2L, documents.updateDocumentByWebdavDocument(document, ctx.storeFile("r.docx", "b")).getLastVersion().getNaturalVersionId());
        // The overload with a view name returns the document loaded with that view.
        assertFalse(documents.updateDocumentVersioning(document, false, "document-full-view").getVersioning());
    }

    @Test
    void removesDocumentWithVersionsAndOwnLock() throws Exception {
        WebdavDocument document = documents.updateDocumentByWebdavDocument(create(true, "a"), ctx.storeFile("r.docx", "b"));
        // The lock belongs to admin, so removal by another login is refused while the owner may
        // remove it.
        documents.lockDocumentByWebdavDocument(document);

        UserSessionSource.setCurrentLogin("bob");
        assertThrows(WebdavResourceLockedException.class, () -> documents.removeDocumentByWebdavDocument(document));
        UserSessionSource.setCurrentLogin("admin");
        // Removing through the latest version's file reaches the whole document, deleting its
        // versions and the owner's lock with it.
        documents.removeDocumentByFileDescriptor(document.getLastVersion().getFileDescriptor());

        assertNull(documents.retrieveDocumentByWebdavDocumentId(document.getId()));
        assertTrue(naturalIds(document).isEmpty());
        // Removing an unknown document throws rather than doing nothing.
        assertCause(WebdavCause.DOCUMENT_NOT_FOUND, WebdavDocumentNotFoundException.class,
                () -> documents.removeDocumentByWebdavDocumentId(document.getId()));
    }

    @Test
    void refusesUserWithoutTheRight() throws Exception {
        WebdavDocument document = create(true, "a");
        FileDescriptor file = ctx.storeFile("r.docx", "b");
        UserSessionSource.setCurrentLogin("bob");
        // Denying update also blocks locking, which fails with its own lock cause.
        ctx.security.setPermitted("bob", WebdavDocument.class, EntityOp.UPDATE, false);
        ctx.security.setPermitted("bob", WebdavDocument.class, EntityOp.DELETE, false);

        assertCause(WebdavCause.LOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER, WebdavSecurityException.class,
                () -> documents.lockDocumentByWebdavDocument(document));
        assertCause(WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER, WebdavSecurityException.class,
                () -> documents.updateDocumentByWebdavDocument(document, file));
        assertCause(WebdavCause.DELETE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER, WebdavSecurityException.class,
                () -> documents.removeDocumentByWebdavDocument(document));
        // Reading still works while only update and delete are denied, so the refused calls
        // changed nothing.
        assertNotEquals(null, documents.retrieveDocumentByWebdavDocumentId(document.getId()));

        ctx.security.setPermitted("bob", WebdavDocument.class, EntityOp.READ, false);
        ctx.security.setPermitted("bob", WebdavDocument.class, EntityOp.CREATE, false);
        // Once read and create are denied, both lookup and creation are refused with their own
        // causes.
        assertCause(WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER, WebdavSecurityException.class,
                () -> documents.retrieveDocumentByWebdavDocumentId(document.getId()));
        assertCause(WebdavCause.CREATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER, WebdavSecurityException.class,
                () -> documents.createVersioningDocumentByFileDescriptor(file));
    }
}
