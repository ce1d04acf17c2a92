/*
 * Builds the add-on's middleware objects by hand on a fresh H2 database and publishes them in a
 * static Spring context. Tests can use the objects directly, and code that looks beans up by name
 * finds the same instances. Fields are initialised in declaration order, so each constructor
 * argument must be declared above the field that uses it, or it would still be null there.
 * Construction also sets the current login and installs the context in AppBeans, and close shuts
 * down the context and the factory. Being AutoCloseable, the class fits try-with-resources, giving
 * each test its own database and storage folder.
 */
package com.telsaria.webdav;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.PersistenceTools;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.config.Configuration;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.Security;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.core.global.ViewRepository;
import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.listener.WebdavDocumentEntityListener;
import com.telsaria.webdav.listener.WebdavDocumentVersionEntityListener;
import com.telsaria.webdav.service.WebdavDocumentVersionsManagementServiceBean;
import com.telsaria.webdav.migration.MigratedEntity;
import com.telsaria.webdav.service.WebdavDocumentsManagementServiceBean;
import com.telsaria.webdav.service.WebdavMigrationServiceBean;
import com.telsaria.webdav.tools.WebdavPreconditions;
import com.telsaria.webdav.tools.WebdavSecurityToolsMiddlewareImpl;
import com.telsaria.webdav.tools.WebdavTools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.persistence.EntityManagerFactory;

import org.apache.commons.io.FilenameUtils;
import org.springframework.context.support.StaticApplicationContext;

/**
 * The middleware beans on a new in-memory database, constructed and joined as the add-on's Spring
 * configuration joins them (creating them through Spring would run their licence window check).
 */
public class WebdavTestContext implements AutoCloseable {
    /**
     * A random UUID names the database, so two contexts never share data, and DB_CLOSE_DELAY=-1
     * stops H2 from dropping it when its last connection closes. MigratedEntity is added to the
     * loaded classes, and migrated-entity.sql runs as the load script when the factory is created.
     */
    public final EntityManagerFactory emf = javax.persistence.Persistence.createEntityManagerFactory("webdav",
            Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1",
                    "hibernate.loaded_classes", List.of(MigratedEntity.class),
                    "javax.persistence.sql-load-script-source", "migrated-entity.sql"));
    /**
     * Created before fileStorage, which is given this folder; close does not delete it.
     */
    public final Path storageFolder = tempFolder();
    public final Persistence persistence = new Persistence(emf, new ViewRepository("com/telsaria/webdav/views.xml"));
    public final PersistenceTools persistenceTools = new PersistenceTools(persistence);
    public final Security security = new Security();
    public final DataManager dataManager = new DataManager(persistence, security);
    public final Metadata metadata = new Metadata(persistence);
    public final TimeSource timeSource = new TimeSource();
    public final UserSessionSource sessionSource = new UserSessionSource();
    public final Configuration configuration = new Configuration(new Properties());
    public final WebdavConfig webdavConfig = configuration.getConfig(WebdavConfig.class);
    public final FileStorageAPI fileStorage = new FileStorageAPI(storageFolder);
    public final WebdavTools wtools = new WebdavTools();
    public final WebdavPreconditions wprecond = new WebdavPreconditions(persistenceTools);
    public final WebdavSecurityToolsMiddlewareImpl wsec = new WebdavSecurityToolsMiddlewareImpl(dataManager, persistence,
            security, sessionSource, wtools, wprecond, persistenceTools);
    /**
     * Must be declared before documents, which takes it as its last argument.
     */
    public final WebdavDocumentVersionsManagementServiceBean versions = new WebdavDocumentVersionsManagementServiceBean(
            dataManager, persistence, metadata, wtools, wsec, fileStorage);
    public final WebdavDocumentsManagementServiceBean documents = new WebdavDocumentsManagementServiceBean(persistence,
            dataManager, metadata, webdavConfig, wtools, wprecond, wsec, sessionSource, timeSource, versions);
    /**
     * The migration bean receives only metadata, the data manager and the tools.
     */
    public final WebdavMigrationServiceBean migration = new WebdavMigrationServiceBean(metadata, dataManager, wtools);
    public final StaticApplicationContext context = new StaticApplicationContext();

    public WebdavTestContext() {
        // Sets the static current login before any bean is registered.
        UserSessionSource.setCurrentLogin("admin");
        register("webdav_WebdavDocumentEntityListener", new WebdavDocumentEntityListener());
        register("webdav_WebdavDocumentVersionEntityListener", new WebdavDocumentVersionEntityListener(wtools, fileStorage));
        register("cuba_FileStorage", fileStorage);
        register("cuba_DataManager", dataManager);
        register("cuba_Metadata", metadata);
        register("webdav_WebdavTools", wtools);
        register("webdav_WebdavDocumentsManagementService", documents);
        register("webdav_WebdavVersionsManagementService", versions);
        register("webdav_WebdavMigrationService", migration);
        register("cuba_Messages", new Messages("com/telsaria/webdav/messages.properties"));
        // Registered singletons are published by refresh, and AppBeans is then pointed at this
        // context so static lookups resolve to these instances.
        context.refresh();
        new AppBeans().setApplicationContext(context);
    }

    /**
     * Returns the bean unchanged, so a caller can register it and keep the reference in one
     * expression.
     */
    public <T> T register(String name, T bean) {
        context.getBeanFactory().registerSingleton(name, bean);
        return bean;
    }

    /** A file descriptor whose content lies in the file storage. */
    public FileDescriptor storeFile(String name, String content) throws Exception {
        FileDescriptor fd = metadata.create(FileDescriptor.class);
        // For storeFile("a.txt", "héllo"), the extension is "txt" and the size is 6, since é takes
        // two bytes in UTF-8.
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        fd.setName(name);
        fd.setExtension(FilenameUtils.getExtension(name));
        fd.setSize((long) bytes.length);
        // Content is written to storage before the descriptor is committed, and the returned
        // instance is the committed one.
        fileStorage.saveStream(fd, new ByteArrayInputStream(bytes));
        return dataManager.commit(fd);
    }

    private static Path tempFolder() {
        try {
            // Any failure is rethrown unchecked, so the helper can serve as a field initialiser.
            return Files.createTempDirectory("webdav-test");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        // The login is reset to admin before shutdown. The Spring context, whose beans use the
        // factory, is closed before the factory.
        UserSessionSource.setCurrentLogin("admin");
        context.close();
        emf.close();
    }
}
