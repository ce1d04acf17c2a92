/*
 * A persisted entity, one row in WEBDAV_WEBDAV_CREDENTIALS, that binds exactly one user to a
 * stored WebDAV password value. Its instance name is built from its id alone.
 */
package com.telsaria.webdav.entity;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.security.entity.User;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A user's WebDAV password, kept as the A1 digest of login, realm and password.
 */
@NamePattern("%s|id")
@Table(name = "WEBDAV_WEBDAV_CREDENTIALS")
@Entity(name = "webdav$WebdavCredentials")
public class WebdavCredentials extends StandardEntity {
    private static final long serialVersionUID = 7352960473413285130L;

    /**
     * The user is required (optional = false), so it must be set before the entity is committed;
     * it is fetched lazily.
     */
    @OneToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "USER_ID")
    protected User user;

    /**
     * Holds the digest rather than the plain password, so changing a user's login makes the stored
     * value stale.
     */
    @Column(name = "WEBDAV_PASSWORD")
    protected String webdavPassword;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getWebdavPassword() {
        return webdavPassword;
    }

    public void setWebdavPassword(String webdavPassword) {
        this.webdavPassword = webdavPassword;
    }
}
