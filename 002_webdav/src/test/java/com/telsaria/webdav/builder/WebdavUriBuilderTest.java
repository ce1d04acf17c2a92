/*
 * Tests the webdav.applications setting and the rules a document URI builder checks before it
 * builds a link. The setting is read from a Configuration with no properties, so each value comes
 * from what WebdavConfig provides itself. That value is looked up by extension and sent through a
 * JSON round trip. The builder tests use the download application, whose prefix is empty, so the
 * built link is the plain URL. They then check that a version from another document and a builder
 * with no target both make build fail.
 */
package com.telsaria.webdav.builder;

import com.telsaria.cuba.core.config.Configuration;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.config.WebdavServerConfig;
import com.telsaria.webdav.config.type.ApplicationsType;
import com.telsaria.webdav.dto.Application;
import com.telsaria.webdav.dto.ApplicationProtocolType;
import com.telsaria.webdav.dto.Applications;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavInternalServerErrorException;
import com.telsaria.webdav.tools.WebdavTools;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The applications setting and the rules the URI builders check before building.
 */
class WebdavUriBuilderTest {
    /**
     * No properties are set, so every config value the tests read is the one the config interfaces
     * supply themselves.
     */
    final Configuration configuration = new Configuration(new Properties());
    final WebdavConfig webdavConfig = configuration.getConfig(WebdavConfig.class);

    WebdavUriBuilder builder() {
        // The download application's writable prefix is empty, so the URL built below carries no
        // application prefix.
        return WebdavUriBuilder.documentUriBuilder(new WebdavTools(), webdavConfig, configuration.getConfig(WebdavServerConfig.class))
                .application(Application.downloadApplication())
                .applicationProtocol(ApplicationProtocolType.WRITABLE);
    }

    /**
     * Each version gets its own file descriptor named a.docx, and that name ends the built URL.
     */
    WebdavDocumentVersion version(WebdavDocument document) {
        FileDescriptor fd = new FileDescriptor();
        fd.setName("a.docx");
        WebdavDocumentVersion version = new WebdavDocumentVersion();
        version.setFileDescriptor(fd);
        version.setWebdavDocument(document);
        return version;
    }

    @Test
    void applicationsSettingIsReadAndWrittenAsJson() {
        Applications applications = webdavConfig.getApplications();

        // The extension is given in capitals, so this also checks that lookup ignores case.
        assertEquals("ms-excel:ofv%7Cu%7C", applications.getApplicationByExtension("XLSX").getProtocols().get(ApplicationProtocolType.READ_ONLY));
        // An extension no application lists gives null; the caller then has to fall back to the
        // download application.
        assertNull(applications.getApplicationByExtension("txt"));
        // Writing the setting to JSON and parsing it back must keep the applications and their
        // names.
        Applications again = (Applications) new ApplicationsType.Factory().build(new ApplicationsType.Stringify().stringify(applications));
        assertEquals("Microsoft PowerPoint", again.getApplicationByExtension("ppt").getName());
    }

    @Test
    void builderRefusesVersionOfAnotherDocumentAndMissingTarget() {
        WebdavDocument document = new WebdavDocument();

        // The link is the server base, then document/, the document id and the file name, with the
        // empty download prefix adding nothing.
        assertEquals("https://localhost:8443/app/webdav/document/" + document.getId() + "/a.docx",
                builder().document(document).version(version(document)).build());
        // A version whose document is not the builder's document fails with
        // OBJECTS_ARE_NOT_COMPATIBLE.
        assertEquals(WebdavCause.OBJECTS_ARE_NOT_COMPATIBLE, assertThrows(WebdavInternalServerErrorException.class,
                () -> builder().document(document).version(version(new WebdavDocument())).build()).getWebdavCause());
        // With no document or version set, build fails with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> builder().build());
    }
}
