/*
 * Defines the persisted record for one stored version of a WebDAV document, held in table
 * WEBDAV_WEBDAV_DOCUMENT_VERSION. Each version points at the FileDescriptor that holds its bytes
 * and may belong to a WebdavDocument, alongside its content type, SHA-1 text and an optional
 * natural version number. The content type is kept as plain text, with a pair of accessors that
 * convert to and from Spring's MediaType. A named entity listener is attached to the entity.
 */
package com.telsaria.webdav.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;

import javax.annotation.Nullable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.springframework.http.MediaType;

/**
 * The instance name is the entity id alone, per the "%s|id" pattern.
 */
@Listeners("webdav_WebdavDocumentVersionEntityListener")
@NamePattern("%s|id")
@Entity(name = "webdav$WebdavDocumentVersion")
@Table(name = "WEBDAV_WEBDAV_DOCUMENT_VERSION")
public class WebdavDocumentVersion extends StandardEntity {
    private static final long serialVersionUID = 3982435691891419419L;

    /**
     * Required and lazily loaded; with the inverse cascade policy, deleting the referenced
     * FileDescriptor also deletes this version.
     */
    @NotNull
    @OnDeleteInverse(DeletePolicy.CASCADE)
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FILE_DESCRIPTOR_ID")
    protected FileDescriptor fileDescriptor;

    /**
     * Many versions may share one document, and the column may be empty, which is why the getter
     * is marked Nullable.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "WEBDAV_DOCUMENT_ID")
    protected WebdavDocument webdavDocument;

    @Column(name = "CONTENT_TYPE", nullable = false)
    protected String contentType;

    @Column(name = "SHA1SUM", nullable = false)
    protected String sha1sum;

    /**
     * Nullable, unlike the content type and checksum columns.
     */
    @Column(name = "NATURAL_VERSION_ID")
    protected Long naturalVersionId;

    public void setNaturalVersionId(Long naturalVersionId) {
        this.naturalVersionId = naturalVersionId;
    }

    public Long getNaturalVersionId() {
        return naturalVersionId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Parses the stored text on each call, so an empty or malformed value makes Spring throw
     * InvalidMediaTypeException.
     */
    public MediaType getContentTypeAsMediaType() {
        return MediaType.parseMediaType(getContentType());
    }

    /**
     * Stores MediaType's text form, for example MediaType.TEXT_PLAIN becomes "text/plain", which
     * the getter parses back.
     */
    public void setContentTypeAsMediaType(MediaType contentType) {
        setContentType(String.valueOf(contentType));
    }

    public void setSha1sum(String sha1sum) {
        this.sha1sum = sha1sum;
    }

    public String getSha1sum() {
        return sha1sum;
    }

    public void setWebdavDocument(WebdavDocument webdavDocument) {        this.webdavDocument = webdavDocument;
    }

    @Nullable
    public WebdavDocument getWebdavDocument() {
        return webdavDocument;
    }

    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

}
