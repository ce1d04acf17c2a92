/*
 * Persistent entity, stored in WEBDAV_LOCK_DESCRIPTOR, that records a lock timeout for one
 * WebdavDocument through a required lazy one-to-one link. Its display name is built from the id
 * via the name pattern.
 */
package com.telsaria.webdav.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.entity.annotation.OnDeleteInverse;
import com.telsaria.cuba.core.global.DeletePolicy;

import javax.annotation.Nullable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Table(name = "WEBDAV_LOCK_DESCRIPTOR")
@Entity(name = "webdav$WebdavLockDescriptor")
@NamePattern("%s|id")
public class WebdavLockDescriptor extends StandardEntity {
    private static final long serialVersionUID = 4511302027928064690L;

    @Column(name = "TIMEOUT", nullable = false)
    protected Long timeout;

    /**
     * Deleting the referenced WebdavDocument cascades to this descriptor. The document's key is
     * held in WEBDAV_DOCUMENT_ID.
     */
    @OnDeleteInverse(DeletePolicy.CASCADE)
    @OneToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "WEBDAV_DOCUMENT_ID")
    protected WebdavDocument webdavDocument;

    public void setWebdavDocument(WebdavDocument webdavDocument) {
        this.webdavDocument = webdavDocument;
    }

    @Nullable
    public WebdavDocument getWebdavDocument() {
        return webdavDocument;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns null on a new instance until setTimeout runs, even though the column is
     * non-nullable.
     */
    @Nullable
    public Long getTimeout() {
        return timeout;
    }
}
