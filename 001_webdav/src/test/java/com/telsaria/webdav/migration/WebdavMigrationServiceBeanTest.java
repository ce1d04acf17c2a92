/*
 * Tests for the migration service, which brings stored files in line with their WebDAV
 * annotations. Each test stores files and documents through the shared context and commits
 * MigratedEntity instances. It then asks the service which properties need work, which policy it
 * would pick, or runs doMigration on chosen metadata properties. The outcome is read back by
 * flattening the result into "TYPE OUTCOME" counts and by looking up documents and reloaded
 * entities.
 */
package com.telsaria.webdav.migration;

import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.webdav.WebdavTestContext;
import com.telsaria.webdav.dto.MigrationInfo;
import com.telsaria.webdav.dto.MigrationPolicyResult;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;
import com.telsaria.webdav.dto.MigrationResultEnum;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.service.WebdavMigrationServiceBean;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebdavMigrationServiceBeanTest {
    /**
     * JUnit creates a new test instance per method by default, so each test gets a fresh context
     * and its own data; close releases it afterwards.
     */
    final WebdavTestContext ctx = new WebdavTestContext();
    final WebdavMigrationServiceBean migration = ctx.migration;

    @AfterEach
    void close() {
        ctx.close();
    }

    /**
     * The migration service takes metadata properties rather than names, so the property is looked
     * up by name among MigratedEntity's class properties; orElseThrow fails the test at once on a
     * misspelt name.
     */
    MetaProperty property(String name) {
        return ctx.metadata.getClasses().stream().filter(c -> c.getJavaClass() == MigratedEntity.class)
                .flatMap(c -> c.getProperties().stream()).filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Creates the entity through metadata so the platform initialises it, lets the caller set its
     * files, then commits it; the committed instance is returned because its id is used later for
     * reloading.
     */
    MigratedEntity entity(Consumer<MigratedEntity> init) {
        MigratedEntity entity = ctx.metadata.create(MigratedEntity.class);
        init.accept(entity);
        return ctx.dataManager.commit(entity);
    }

    FileDescriptor file(String content) throws Exception {
        return ctx.storeFile("f.docx", content);
    }

    /** The entities of each policy and outcome in the result. */
    static Map<String, Integer> counts(MigrationResult result) {
        // Keys are the policy type, a space and the outcome, e.g. "REPLACE SUCCESS"; empty outcome
        // lists are skipped, so the map holds only what happened, and Integer::sum adds up counts
        // if two policy results share a type.
        return result.getMigrationPolicyResultList().stream().flatMap(r -> java.util.stream.Stream.of(MigrationResultEnum.values())
                        .filter(e -> !r.get(e).isEmpty()).map(e -> Map.entry(r.getType() + " " + e, r.get(e).size())))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Integer::sum));
    }

    WebdavDocument documentOf(FileDescriptor fd) {
        // Returns null when no document exists for the file; the removal test relies on this to
        // prove the document is gone.
        return ctx.documents.retrieveDocumentByFileDescriptor(fd);
    }

    @Test
    void infoListsAnnotatedPropertiesAndWhetherTheyNeedMigrating() throws Exception {
        FileDescriptor fd = file("a");
        // Only file holds a file without a document, so it alone reports that migration is
        // required; the other annotated properties hold nothing and report false.
        entity(e -> e.setFile(fd));

        Map<String, Boolean> info = migration.getMigrationInfo().stream()
                .collect(Collectors.toMap(i -> i.getMetaProperty().toString(), MigrationInfo::isMigrationRequired));

        assertEquals(Map.of("webdavtest$MigratedEntity.file", true, "webdavtest$MigratedEntity.draft", false,
                "webdavtest$MigratedEntity.oldFile", false, "webdavtest$MigratedEntity.document", false,
                "webdavtest$MigratedEntity.files", false), info);
    }

    @Test
    void createsVersioningAndNonVersioningDocumentsAsAnnotated() throws Exception {
        FileDescriptor file = file("a");
        FileDescriptor draft = file("b");
        entity(e -> { e.setFile(file); e.setDraft(draft); });

        // file has the default annotation and draft has versioning switched off, so one run yields
        // one versioning creation and one non-versioning creation.
        MigrationResult result = migration.doMigration(List.of(property("file"), property("draft")));

        assertEquals(Map.of("CREATE_VERSIONING SUCCESS", 1, "CREATE_NON_VERSIONING SUCCESS", 1), counts(result));
        assertTrue(documentOf(file).getVersioning());
        assertFalse(documentOf(draft).getVersioning());
        // Once the documents exist, no policy is left for the file property, so the second element
        // of the selected pair is null.
        assertNull(migration.selectMigration(property("file"))._2);
    }

    @Test
    void switchesVersioningToTheAnnotatedOne() throws Exception {
        FileDescriptor file = file("a");
        FileDescriptor draft = file("b");
        // document is created versioning and later switched off; file and draft get documents with
        // the opposite of their annotated versioning.
        WebdavDocument document = ctx.documents.createVersioningDocumentByFileDescriptor(file("c"));
        ctx.documents.createNonVersioningDocumentByFileDescriptor(file);
        ctx.documents.createVersioningDocumentByFileDescriptor(draft);
        entity(e -> { e.setFile(file); e.setDraft(draft); e.setDocument(document); });
        ctx.documents.updateDocumentVersioning(document, false);

        // Selection sees the needed change before anything runs.
        assertInstanceOf(EnableVersioningMigrationPolicy.class, migration.selectMigration(property("file"))._2);
        MigrationResult result = migration.doMigration(List.of(property("file"), property("draft"), property("document")));

        // The two enables are file and document and the one disable is draft, so the counts are
        // per entity property rather than per policy type.
        assertEquals(Map.of("ENABLE_VERSIONING SUCCESS", 2, "DISABLE_VERSIONING SUCCESS", 1), counts(result));
        assertTrue(documentOf(file).getVersioning());
        assertFalse(documentOf(draft).getVersioning());
        assertTrue(ctx.documents.retrieveDocumentByWebdavDocumentId(document.getId()).getVersioning());
    }

    @Test
    void removesDocumentsWhereWebdavIsSwitchedOff() throws Exception {
        FileDescriptor old = file("a");
        ctx.documents.createVersioningDocumentByFileDescriptor(old);
        // The annotation switches WebDAV off for oldFile, yet its file has a document, so removal
        // is reported as required until migration has deleted that document.
        entity(e -> e.setOldFile(old));

        assertTrue(migration.isRemovingOfFilesRequired(property("oldFile")));
        assertEquals(Map.of("REMOVE SUCCESS", 1), counts(migration.doMigration(List.of(property("oldFile")))));
        assertNull(documentOf(old));
        assertFalse(migration.isRemovingOfFilesRequired(property("oldFile")));
    }

    @Test
    void combinesCreationAndReplacingOfOldFiles() throws Exception {
        FileDescriptor v1 = file("a");
        WebdavDocument document = ctx.documents.createVersioningDocumentByFileDescriptor(v1);
        // v1 becomes an old version and v2 the document's latest. One entity points at v1 and
        // another at a file with no document, so one property needs both a replacement and a
        // creation, which is why a combined policy is picked.
        FileDescriptor v2 = ctx.documents.updateDocumentByWebdavDocument(document, file("b")).getLastVersion().getFileDescriptor();
        MigratedEntity outdated = entity(e -> e.setFile(v1));
        FileDescriptor fresh = file("c");
        entity(e -> e.setFile(fresh));

        assertInstanceOf(CombinedMigrationPolicy.class, migration.selectMigration(property("file"))._2);
        MigrationResult result = migration.doMigration(List.of(property("file")));

        assertEquals(Map.of("CREATE_VERSIONING SUCCESS", 1, "REPLACE SUCCESS", 1), counts(result));
        MigratedEntity reloaded = ctx.dataManager.load(LoadContext.create(MigratedEntity.class).setId(outdated.getId())
                .setView(new com.telsaria.cuba.core.global.View(MigratedEntity.class).addProperty("file")));
        // The reference to v1 was moved to the latest version v2.
        assertEquals(v2, reloaded.getFile());
        assertTrue(documentOf(fresh).getVersioning());
    }

    @Test
    void replacesOldFilesInACollection() throws Exception {
        FileDescriptor v1 = file("a");
        WebdavDocument document = ctx.documents.createVersioningDocumentByFileDescriptor(v1);
        FileDescriptor v2 = ctx.documents.updateDocumentByWebdavDocument(document, file("b")).getLastVersion().getFileDescriptor();
        FileDescriptor current = file("c");
        ctx.documents.createVersioningDocumentByFileDescriptor(current);
        // The list holds an old version and a file that is already current. Only v1 is swapped for
        // v2 and the order stays, and the single REPLACE success counts the entity, not the files.
        MigratedEntity outdated = entity(e -> e.setFiles(new java.util.ArrayList<>(List.of(v1, current))));

        assertEquals(Map.of("REPLACE SUCCESS", 1), counts(migration.doMigration(List.of(property("files")))));
        MigratedEntity reloaded = ctx.dataManager.load(LoadContext.create(MigratedEntity.class).setId(outdated.getId())
                .setView(new com.telsaria.cuba.core.global.View(MigratedEntity.class).addProperty("files")));
        assertEquals(List.of(v2, current), reloaded.getFiles());
    }

    @Test
    void failedCreationIsRecordedAndTheOthersGoOn() throws Exception {
        FileDescriptor good = file("a");
        // This descriptor is committed without going through storeFile, so no stored content backs
        // it and creating a document for it fails.
        FileDescriptor lost = ctx.metadata.create(FileDescriptor.class);
        lost.setName("lost.docx");
        lost = ctx.dataManager.commit(lost);
        FileDescriptor finalLost = lost;
        entity(e -> e.setFile(good));
        entity(e -> e.setFile(finalLost));

        // The first policy result is taken as the one for file, since only creation is needed
        // here.
        MigrationPolicyResult result = migration.doMigration(List.of(property("file"))).getMigrationPolicyResultList().get(0);

        assertEquals(MigrationPolicyType.CREATE_VERSIONING, result.getType());
        // The failure list holds the file descriptor that could not be handled, while the success
        // list holds the created document, so the two outcome lists hold different kinds of
        // entity; the failure does not stop the good file from being processed.
        assertEquals(List.of(lost), result.get(MigrationResultEnum.FAIL));
        assertEquals(List.<Entity>of(documentOf(good)), result.get(MigrationResultEnum.SUCCESS));
    }
}
