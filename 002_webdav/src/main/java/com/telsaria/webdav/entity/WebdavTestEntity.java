/*
 * Persistent entity in WEBDAV_WEBDAV_TEST_ENTITY that pairs a required name with a required
 * FileDescriptor through plain getters and setters. Its display name is formed from the id.
 */
package com.telsaria.webdav.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Table(name = "WEBDAV_WEBDAV_TEST_ENTITY")
@Entity(name = "webdav$WebdavTestEntity")
@NamePattern("%s|id")
public class WebdavTestEntity extends StandardEntity {
    private static final long serialVersionUID = -1535987052244030510L;

    @Column(name = "NAME", nullable = false)
    protected String name;

    /**
     * The file descriptor is required and fetched lazily, keyed by FILE_DESCRIPTOR_ID. Unlike the
     * document link in WebdavLockDescriptor, it declares no delete policy.
     */
    @OneToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "FILE_DESCRIPTOR_ID")
    protected FileDescriptor fileDescriptor;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }
}
