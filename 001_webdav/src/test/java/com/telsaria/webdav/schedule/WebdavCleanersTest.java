/*
 * Tests for two scheduled cleaners, each built directly from context beans and returning a message
 * with the number of rows it removed. The lock cleaner must drop only locks past their timeout.
 * The version cleaner must drop versions nothing references, which, as the tests show, happens
 * only once a document stops versioning.
 */
package com.telsaria.webdav.schedule;

import com.telsaria.webdav.WebdavTestContext;
import com.telsaria.webdav.entity.WebdavDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class WebdavCleanersTest {
    final WebdavTestContext ctx = new WebdavTestContext();

    @AfterEach
    void close() {
        ctx.close();
    }

    @Test
    void removesOnlyExpiredLocks() throws Exception {
        WebdavDocument expired = ctx.documents.createVersioningDocumentByFileDescriptor(ctx.storeFile("a.txt", "1"));
        WebdavDocument live = ctx.documents.createVersioningDocumentByFileDescriptor(ctx.storeFile("b.txt", "2"));
        // A timeout of -1 puts the lock's expiry in the past at once; the other lock takes the
        // default timeout and stays live.
        ctx.documents.lockDocumentByWebdavDocument(expired, -1);
        ctx.documents.lockDocumentByWebdavDocument(live);

        assertEquals("Removed 1 expired lock(s)", new WebdavLockExpiredCleanerBean(ctx.persistence, ctx.wtools, ctx.timeSource).gcExpiredLocks());
        assertNull(ctx.documents.retrieveDocumentByWebdavDocumentId(expired.getId()).getWebdavLockDescriptor());
        // The live lock still exists and still points at its own document.
        assertEquals(live, ctx.documents.retrieveDocumentByWebdavDocumentId(live.getId()).getWebdavLockDescriptor().getWebdavDocument());
    }

    @Test
    void removesVersionsThatNothingReferences() throws Exception {
        WebdavDocument document = ctx.documents.createVersioningDocumentByFileDescriptor(ctx.storeFile("a.txt", "1"));
        WebdavDocument kept = ctx.documents.updateDocumentByWebdavDocument(document, ctx.storeFile("a.txt", "2"));
        WebdavDocumentVersionsCleanerBean cleaner = new WebdavDocumentVersionsCleanerBean(ctx.persistence);

        // While the document is versioning, its first version still counts as referenced and
        // nothing is removed.
        assertEquals("Removed 0 unreferenced version(s)", cleaner.removeUnreferencedVersions());
        ctx.documents.updateDocumentVersioning(document, false);
        // After versioning is switched off, one version is removed and only the latest one
        // remains.
        assertEquals("Removed 1 unreferenced version(s)", cleaner.removeUnreferencedVersions());
        assertEquals(java.util.List.of(kept.getLastVersion()), ctx.versions.retrieveAllVersionsByWebdavDocument(document));
    }
}
