/*
 * Tests for building WebDAV URLs and the stored links that lead to them. The URL service joins an
 * application protocol, chosen by file extension and by whether the current login may update the
 * document, to a server address and a document or version path. The links service keeps link rows
 * for a document or version, optionally keyed by a context stored as JSON, and gives back the URL
 * for a link. Settings are given as Properties so each test can build a URL service with its own
 * configuration.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.config.Configuration;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.EntityOp;
import com.telsaria.webdav.WebdavTestContext;
import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.config.WebdavServerConfig;
import com.telsaria.webdav.dto.WebdavLinkContext;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.entity.WebdavLink;

import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class WebdavUrlsAndLinksTest {
    /**
     * The address the URL service builds when no settings are given.
     */
    static final String PREFIX = "https://localhost:8443/app/webdav/";
    final WebdavTestContext ctx = new WebdavTestContext();
    /**
     * Empty settings give the default configuration, and the links service resolves URLs through
     * this URL service.
     */
    final WebdavUrlManagementServiceBean urls = urls(new Properties());
    final WebdavRawLinksManagementServiceBean links = new WebdavRawLinksManagementServiceBean(ctx.dataManager, ctx.metadata,
            ctx.documents, ctx.versions, urls, ctx.wtools, ctx.webdavConfig, ctx.configuration.getConfig(WebdavServerConfig.class));

    @AfterEach
    void close() {
        ctx.close();
    }

    /**
     * Each call builds its own configuration from the given settings, so a changed setting affects
     * only the bean returned here.
     */
    WebdavUrlManagementServiceBean urls(Properties settings) {
        Configuration configuration = new Configuration(settings);
        WebdavUrlManagementServiceBean bean = new WebdavUrlManagementServiceBean(configuration.getConfig(WebdavConfig.class),
                ctx.wtools, ctx.wprecond, ctx.wsec, configuration.getConfig(WebdavServerConfig.class), ctx.documents);
        // The version service is set through a setter rather than the constructor.
        bean.setDocumentVersionsService(ctx.versions);
        return bean;
    }

    WebdavDocument document(String name) throws Exception {
        return ctx.documents.createVersioningDocumentByFileDescriptor(ctx.storeFile(name, "content"));
    }

    @Test
    void documentUrlIsWritableOnlyForUserWhoMayUpdate() throws Exception {
        WebdavDocument document = document("my report.docx");
        // The space in the file name is written as %20 in the path.
        String path = "document/" + document.getId() + "/my%20report.docx";

        // With update rights, the form with "ofe" is used for the document.
        assertEquals("ms-word:ofe%7Cu%7C" + PREFIX + path, urls.retrieveDocumentUrlByWebdavDocumentId(document.getId()).getUrl());

        UserSessionSource.setCurrentLogin("bob");
        ctx.security.setPermitted("bob", WebdavDocument.class, EntityOp.UPDATE, false);
        // Without the update right the same document gets the "ofv" form, so the URL depends on
        // the current login.
        assertEquals("ms-word:ofv%7Cu%7C" + PREFIX + path, urls.retrieveDocumentUrlByFileDescriptor(document.getLastVersion().getFileDescriptor()).getUrl());
        Properties viewerOnly = new Properties();
        // Registers only a viewer with a read_only protocol for docx, so that protocol is used
        // even for the login's read-only case.
        viewerOnly.put("webdav.applications", "{\"viewer\":{\"name\":\"Viewer\",\"protocols\":{\"read_only\":\"viewer:\"},\"extensions\":[\"docx\"]}}");
        assertEquals("viewer:" + PREFIX + path, urls(viewerOnly).retrieveDocumentUrlByWebdavDocumentId(document.getId()).getUrl());
    }

    @Test
    void versionUrlsAreReadOnlyAndNameTheVersion() throws Exception {
        WebdavDocument document = document("sheet.xlsx");
        WebdavDocumentVersion v2 = ctx.documents.updateDocumentByWebdavDocument(document, ctx.storeFile("sheet.xlsx", "2")).getLastVersion();

        // Version URLs use the version path with the name prefixed by "v" and the natural id, and
        // take the "ofv" form even for a login that may update.
        assertEquals("ms-excel:ofv%7Cu%7C" + PREFIX + "version/" + v2.getId() + "/v2_sheet.xlsx",
                urls.retrieveLastVersionUrlByWebdavDocumentId(document.getId()).getUrl());
        assertEquals("ms-excel:ofv%7Cu%7C" + PREFIX + "version/" + document.getLastVersion().getId() + "/v1_sheet.xlsx",
                urls.retrieveConcreteVersionUrlByWebdavDocumentIdAndNaturalVersion(document.getId(), 1L).getUrl());
    }

    @Test
    void unknownExtensionGetsTheDownloadApplication() throws Exception {
        WebdavDocument document = document("notes.txt");

        // txt has no registered application, so the URL is the bare address with no protocol
        // prefix.
        assertEquals(PREFIX + "document/" + document.getId() + "/notes.txt", urls.retrieveDocumentUrlByWebdavDocument(document).getUrl());
    }

    @Test
    void serverAddressComesFromServerConfigWhenNoPrefixIsUsed() throws Exception {
        WebdavDocument document = document("a.doc");
        Properties settings = new Properties();
        settings.putAll(Map.of("webdav.useUrlPrefix", "false", "webdav.server.protocol", "http",
                "webdav.server.hostname", "files.local", "webdav.server.port", "8080",
                "webdav.server.modulePrefix", "core", "webdav.server.dispatcherPath", "dav"));

        assertEquals("ms-word:ofe%7Cu%7Chttp://files.local:8080/core/dav/document/" + document.getId() + "/a.doc",
                urls(settings).retrieveDocumentUrlByWebdavDocumentVersion(document.getLastVersion()).getUrl());
    }

    @Test
    void missingDocumentOrVersionGivesNull() throws Exception {
        // An unknown id, a removed document, an unknown version and an unknown link all give null
        // rather than an error.
        assertNull(urls.retrieveDocumentUrlByWebdavDocumentId(UUID.randomUUID()));
        WebdavDocument removed = document("a.docx");
        ctx.documents.removeDocumentByWebdavDocument(removed);
        assertNull(urls.retrieveDocumentUrlByWebdavDocument(removed));
        assertNull(urls.retrieveConcreteVersionUrlByWebdavDocumentVersionId(UUID.randomUUID()));
        assertNull(links.retrieveDocumentUrlByDocumentId(UUID.randomUUID()));
    }

    @Test
    void linksAreCreatedRetrievedAndRemovedWithOrWithoutContext() throws Exception {
        WebdavDocument document = document("a.docx");
        // The context is saved as JSON on the link, e.g. {"screen":"orders"}.
        WebdavLinkContext context = new WebdavLinkContext().put("screen", "orders");

        WebdavLink plain = links.createDocumentLink(document);
        WebdavLink withContext = links.createDocumentLink(document.getId(), context);
        WebdavLink readOnly = links.createReadOnlyDocumentLink(document);
        assertEquals("{\"screen\":\"orders\"}", withContext.getContext());
        // Asking again for a plain link returns the existing one, while a context gives a
        // different link; lookups by context match an equal new context object.
        assertEquals(plain, links.createDocumentLink(document.getId()));
        assertNotEquals(plain, withContext);
        assertEquals(withContext, links.retrieveDocumentLinkByDocumentAndContext(document, new WebdavLinkContext().put("screen", "orders")));
        assertEquals(readOnly, links.retrieveReadOnlyDocumentLinkByDocumentId(document.getId()));

        // Removing the plain link leaves the link with a context in place.
        links.removeDocumentLink(document);
        assertNull(links.retrieveDocumentLinkByDocument(document));
        assertEquals(withContext, links.retrieveDocumentLinkByDocumentIdAndContext(document.getId(), context));
    }

    @Test
    void linkGivesItsUrl() throws Exception {
        WebdavDocument document = document("a.docx");
        WebdavDocumentVersion version = document.getLastVersion();
        String path = PREFIX + "document/" + document.getId() + "/a.docx";

        // A read-only URL is given only once a read-only link exists.
        assertNull(links.retrieveReadOnlyDocumentUrlByDocument(document));
        links.createReadOnlyDocumentLink(document.getId());
        assertEquals("ms-word:ofv%7Cu%7C" + path, links.retrieveReadOnlyDocumentUrlByDocument(document).getUrl());
        links.createDocumentLink(document.getId(), new WebdavLinkContext().put("n", 1));
        // The context link carries the "ofe" form and the read-only link the "ofv" form, matching
        // the link kind.
        assertEquals("ms-word:ofe%7Cu%7C" + path,
                links.retrieveDocumentUrlByDocumentAndContext(document, new WebdavLinkContext().put("n", 1)).getUrl());
        links.createDocumentVersionLink(version);
        // A version link yields the same URL the URL service builds for that version, and after
        // removal the lookup gives null.
        assertEquals(urls.retrieveConcreteVersionUrlByWebdavDocumentVersion(version), links.retrieveDocumentVersionUrlByVersion(version));
        links.removeDocumentVersionLink(version.getId());
        assertNull(links.retrieveDocumentVersionUrlByVersionId(version.getId()));
    }
}
