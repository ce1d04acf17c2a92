/*
 * Test entity whose five properties each hold files under a different WebDAV support setting, so
 * the migration tests have one property for each case. The cases are a versioning file, a
 * non-versioning draft, an old file with WebDAV switched off, a direct document reference, and a
 * many-to-many list of files. The tests create it through metadata and commit it, then reload
 * single properties with views to check what migration rewrote.
 */
package com.telsaria.webdav.migration;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.webdav.annotation.WebdavSupport;
import com.telsaria.webdav.entity.WebdavDocument;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import java.util.List;

/** An application's entity whose files are served over WebDAV, as the migration finds them. */
@Entity(name = "webdavtest$MigratedEntity")
@Table(name = "WEBDAVTEST_MIGRATED_ENTITY")
public class MigratedEntity extends StandardEntity {
    /**
     * The default annotation applies here: the tests expect a file without a document to get a
     * versioning document, and a reference to an outdated version to be moved to the document's
     * latest one.
     */
    @WebdavSupport
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FILE_ID")
    protected FileDescriptor file;

    /**
     * With versioning = false, migration creates non-versioning documents for these files and
     * switches existing versioning documents off.
     */
    @WebdavSupport(versioning = false)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DRAFT_ID")
    protected FileDescriptor draft;

    /**
     * With enabled = false, migration removes any document already built for a file held here.
     */
    @WebdavSupport(enabled = false)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "OLD_FILE_ID")
    protected FileDescriptor oldFile;

    /**
     * Points at a document rather than a file, so the only migration seen for it in the tests is
     * switching its versioning back on.
     */
    @WebdavSupport
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DOCUMENT_ID")
    protected WebdavDocument document;

    /**
     * Each join table row pairs the entity with one file; migration replaces outdated versions
     * inside the list and keeps the list order.
     */
    @WebdavSupport
    @ManyToMany
    @JoinTable(name = "WEBDAVTEST_MIGRATED_ENTITY_FILES", joinColumns = @JoinColumn(name = "ENTITY_ID"),
            inverseJoinColumns = @JoinColumn(name = "FILE_ID"))
    protected List<FileDescriptor> files;

    public FileDescriptor getFile() { return file; }

    public void setFile(FileDescriptor file) { this.file = file; }

    public void setDraft(FileDescriptor draft) { this.draft = draft; }

    public void setOldFile(FileDescriptor oldFile) { this.oldFile = oldFile; }

    public void setDocument(WebdavDocument document) { this.document = document; }

    public List<FileDescriptor> getFiles() { return files; }

    public void setFiles(List<FileDescriptor> files) { this.files = files; }
}
