/*
 * JPA entity that groups the versions of one WebDAV document. It points to its newest version,
 * holds every version ordered by naturalVersionId, carries a versioning flag, and may have a lock
 * descriptor. Deleting it cascades to its versions, and the DENY policy on the lock side stops
 * deletion while a lock is present.
 */
package com.telsaria.webdav.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.entity.annotation.OnDelete;
import com.telsaria.cuba.core.global.DeletePolicy;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Assistant class for bundle of document versions.
 */
@NamePattern("%s|id,versioning")
@Table(name = "WEBDAV_WEBDAV_DOCUMENT")
@Entity(name = "webdav$WebdavDocument")
@Listeners("webdav_WebdavDocumentEntityListener")
public class WebdavDocument extends StandardEntity {
    private static final long serialVersionUID = -2796910165916728926L;

    /**
     * Validation rejects saving without a current version, so set this before persisting; lazy
     * fetch loads it only when accessed.
     */
    @NotNull
    @JoinColumn(name = "LAST_VERSION_ID")
    @OneToOne(fetch = FetchType.LAZY)
    @OnDelete(value = DeletePolicy.CASCADE)
    protected WebdavDocumentVersion lastVersion;

    /**
     * Defaults to false so new documents satisfy the non-null column.
     */
    @Column(name = "VERSIONING", nullable = false)
    protected Boolean versioning = false;

    /**
     * The version's webdavDocument field owns this relation, so adding to this list alone does not
     * link a version.
     */
    @OneToMany(mappedBy = "webdavDocument")
    @OrderBy("naturalVersionId")
    @OnDelete(value = DeletePolicy.CASCADE)
    protected List<WebdavDocumentVersion> versions = new ArrayList<>();

    /**
     * Inverse side; the version table is not involved, the lock descriptor holds the foreign key.
     */
    @OneToOne(fetch = FetchType.LAZY, mappedBy = "webdavDocument")
    @OnDelete(value = DeletePolicy.DENY)
    protected WebdavLockDescriptor webdavLockDescriptor;

    public void setVersioning(Boolean versioning) {
        this.versioning = versioning;
    }

    public Boolean getVersioning() {
        return versioning;
    }

    public List<WebdavDocumentVersion> getVersions() {
        return versions;
    }

    public void setVersions(List<WebdavDocumentVersion> versions) {
        this.versions = versions;
    }

    public void setWebdavLockDescriptor(WebdavLockDescriptor webdavLockDescriptor) {
        this.webdavLockDescriptor = webdavLockDescriptor;
    }

    public WebdavLockDescriptor getWebdavLockDescriptor() {
        return webdavLockDescriptor;
    }

    public WebdavDocumentVersion getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(WebdavDocumentVersion lastVersion) {
        this.lastVersion = lastVersion;
    }
}
