/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.security.entity;

import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity(name = "sec$User")
@Table(name = "SEC_USER")
public class User extends StandardEntity {
    @Column(name = "LOGIN", nullable = false, length = 50)
    protected String login;

    @Column(name = "LOGIN_LC", nullable = false, length = 50)
    protected String loginLowerCase;

    @Column(name = "ACTIVE")
    protected Boolean active = true;

    @PrePersist
    @PreUpdate
    protected void updateLoginLowerCase() {
        loginLowerCase = login == null ? null : login.toLowerCase();
    }

    public String getLogin() { return login; }

    public void setLogin(String login) { this.login = login; }

    public String getLoginLowerCase() { return loginLowerCase; }

    public Boolean getActive() { return active; }

    public void setActive(Boolean active) { this.active = active; }
}
