/*
 * Tests for the version service, which finds, copies and numbers the versions of a document. Each
 * test builds versions by updating a versioning document through the documents service, then
 * checks lookups by document, id, file descriptor and natural version number. They also cover the
 * null-returning and throwing forms for missing data, the unsaved copies used as merge input, and
 * the read-right check.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.EntityOp;
import com.telsaria.webdav.WebdavTestContext;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavDocumentNotFoundException;
import com.telsaria.webdav.exception.WebdavSecurityException;
import com.telsaria.webdav.merge.RebaseMergePolicy;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WebdavDocumentVersionsManagementServiceBeanTest {
    final WebdavTestContext ctx = new WebdavTestContext();
    final WebdavDocumentVersionsManagementServiceBean versions = ctx.versions;

    @AfterEach
    void close() {
        ctx.close();
    }

    @Test
    void findsFirstLastConcreteAllAndFollowingVersions() throws Exception {
        WebdavDocument document = ctx.documents.createVersioningDocumentByFileDescriptor(ctx.storeFile("a.txt", "1"));
        WebdavDocumentVersion v1 = document.getLastVersion();
        ctx.documents.updateDocumentByWebdavDocument(document, ctx.storeFile("a.txt", "2"));
        // Three versions now exist with natural ids 1, 2 and 3, and the last one is returned by
        // each "last version" lookup below, whether it starts from the document, its id, v1, or
        // v1's file.
        WebdavDocumentVersion v3 = ctx.documents.updateDocumentByWebdavDocument(document, ctx.storeFile("a.txt", "3")).getLastVersion();

        assertEquals(v1, versions.retrieveFirstVersionByWebdavDocument(document));
        assertEquals(v3, versions.retrieveLastVersionByWebdavDocumentId(document.getId()));
        assertEquals(v3, versions.retrieveLastVersionByWebdavDocumentVersion(v1));
        // The second argument names the view used for loading.
        assertEquals(v3, versions.retrieveLastVersionByFileDescriptor(v1.getFileDescriptor(), "documentVersion-file-view"));
        assertEquals(3L, versions.retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(document.getId(), 3L).getNaturalVersionId());
        assertEquals(v1, versions.retrieveConcreteVersionByFileDescriptor(v1.getFileDescriptor()));
        // Given any version's file, the lookup returns all versions of that file's document.
        assertEquals(3, versions.retrieveAllVersionsByFileDescriptor(v3.getFileDescriptor()).size());
        // Asks for the versions after v1 beyond natural id 1, which gives 2 then 3 in ascending
        // order.
        List<WebdavDocumentVersion> following = versions.retrieveVersionsFollowingByWebdavDocumentVersion(v1.getId(), 1L);
        assertEquals(List.of(2L, 3L), following.stream().map(WebdavDocumentVersion::getNaturalVersionId).toList());
        // The content type comes from the stored file name's extension.
        assertEquals("text/plain", v3.getContentType());

        // A copy of v1, merged by rebase, is saved after the stored versions as natural id 4, and
        // the whole chain is still found starting from v1's file.
        ctx.documents.updateDocumentByConcreteVersions(document, List.of(versions.createVersionBasedOnVersion(v1)), new RebaseMergePolicy<>());
        assertEquals(List.of(1L, 2L, 3L, 4L), versions.retrieveAllVersionsByFileDescriptor(v1.getFileDescriptor()).stream()
                .map(WebdavDocumentVersion::getNaturalVersionId).toList());
    }

    @Test
    void missingVersionIsNullOrNotFound() {
        // The plain lookup returns null for an unknown id, while the NN form below throws with a
        // cause naming what was missing.
        assertNull(versions.retrieveConcreteVersionByWebdavDocumentVersionId(UUID.randomUUID()));
        assertEquals(WebdavCause.LAST_VERSION_DOESNT_EXIST, assertThrows(WebdavDocumentNotFoundException.class,
                () -> versions.retrieveLastVersionByWebdavDocumentIdNN(UUID.randomUUID())).getWebdavCause());
        assertEquals(WebdavCause.FILE_DESCRIPTOR_NOT_FOUND, assertThrows(WebdavDocumentNotFoundException.class,
                () -> versions.createVersionByFileDescriptorId(UUID.randomUUID())).getWebdavCause());
    }

    @Test
    void createsUnsavedVersionBasedOnAnother() throws Exception {
        WebdavDocument document = ctx.documents.createVersioningDocumentByFileDescriptor(ctx.storeFile("a.txt", "1"));

        // The copy has v1's checksum and natural id but is not saved: the document still has one
        // version.
        WebdavDocumentVersion copy = versions.createVersionBasedOnVersionId(document.getLastVersion().getId());

        assertEquals(document.getLastVersion().getSha1sum(), copy.getSha1sum());
        assertEquals(1L, copy.getNaturalVersionId());
        assertEquals(1, versions.retrieveAllVersionsByWebdavDocument(document).size());
    }

    @Test
    void refusesUserWithoutReadRight() {
        // The current login is switched and its read right on versions is denied, so the call
        // fails on the security check before any lookup of the random id.
        UserSessionSource.setCurrentLogin("bob");
        ctx.security.setPermitted("bob", WebdavDocumentVersion.class, EntityOp.READ, false);

        assertEquals(WebdavCause.READ_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER, assertThrows(WebdavSecurityException.class,
                () -> versions.retrieveAllVersionsByWebdavDocumentId(UUID.randomUUID())).getWebdavCause());
    }
}
