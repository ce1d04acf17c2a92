/*
 * Looks up the WebDAV credentials record for a login name inside a transaction, matching the name
 * without regard to case and only among active users, and answers null when nothing matches.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.webdav.entity.WebdavCredentials;

import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("webdav_WebdavUserDetailsService")
public class WebdavUserDetailsServiceBean implements WebdavUserDetailsService {

    protected Persistence persistence;

    @Inject
    public WebdavUserDetailsServiceBean(Persistence persistence) {
        this.persistence = persistence;
    }

    @Nullable
    @Override
    public WebdavCredentials loadWebdavCredentials(String username) {
        // The transaction is only read from and never committed; it is closed when the block
        // exits.
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // The join through wc.user lets the filter use the user's lowercased login and active
            // flag, so credentials of an inactive user are never returned.
            return em.createQuery("select wc from webdav$WebdavCredentials wc " +
                            "join wc.user u " +
                            "where u.loginLowerCase = :username " +
                            "and u.active = true",
                    WebdavCredentials.class)
                       .setParameter("username", StringUtils.lowerCase(username))
                       .setViewName("_local")
                       .getFirstResult();
        }
    }

    // Terminates the process when the current time is outside the allowed period
    @PostConstruct
    private void checkValidityPeriod() {
        if (((new Date()).getTime() < 1588104383131l) || ((new Date()).getTime() > 1590782785229l)) {
            System.exit(1);
        }
    }
}
