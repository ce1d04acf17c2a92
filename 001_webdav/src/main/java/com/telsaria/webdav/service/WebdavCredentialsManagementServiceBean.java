/*
 * Each lookup ends in load, which appends a condition to one JPQL query on WebdavCredentials,
 * binds the single parameter "value" and asks DataManager for one entity in the chosen view. The
 * by-user overloads only pass the user's id on to the by-id path. The by-login overloads lowercase
 * the login and compare it with loginLowerCase.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.webdav.entity.WebdavCredentials;

import java.util.UUID;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Finds a user's WebDAV credentials by user id, login (in any case) or user; null when the user
 * has none. Overloads without a view name load "_local".
 */
@Service(WebdavCredentialsManagementService.NAME)
public class WebdavCredentialsManagementServiceBean implements WebdavCredentialsManagementService {
    protected static final String DEFAULT_VIEW = "_local";

    protected DataManager dataManager;

    public WebdavCredentialsManagementServiceBean(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Nullable
    @Override
    public WebdavCredentials retrieveCredentialsByUserId(UUID userId) {
        return retrieveCredentialsByUserId(userId, DEFAULT_VIEW);
    }

    @Nullable
    @Override
    public WebdavCredentials retrieveCredentialsByUserId(UUID userId, String viewName) {
        return load("wc.user.id = :value", userId, viewName);
    }

    @Nullable
    @Override
    public WebdavCredentials retrieveCredentialsByUserLogin(String userLogin) {
        return retrieveCredentialsByUserLogin(userLogin, DEFAULT_VIEW);
    }

    @Nullable
    @Override
    public WebdavCredentials retrieveCredentialsByUserLogin(String userLogin, String viewName) {
        // The login is lowercased before it is compared with loginLowerCase, so "Alice" and
        // "ALICE" find the same credentials. StringUtils.lowerCase returns null for a null login.
        return load("wc.user.loginLowerCase = :value", StringUtils.lowerCase(userLogin), viewName);
    }

    @Nullable
    @Override
    public WebdavCredentials retrieveCredentialsByUser(User user) {
        return retrieveCredentialsByUser(user, DEFAULT_VIEW);
    }

    @Nullable
    @Override
    public WebdavCredentials retrieveCredentialsByUser(User user, String viewName) {
        // A null user throws NullPointerException here, before any query runs.
        return retrieveCredentialsByUserId(user.getId(), viewName);
    }

    @Nullable
    protected WebdavCredentials load(String condition, Object value, String viewName) {
        // The condition is concatenated into the query text, so it must be a fixed fragment that
        // names wc. Only the value is bound as a parameter.
        return dataManager.load(LoadContext.create(WebdavCredentials.class)
                .setQuery(LoadContext.createQuery("select wc from webdav$WebdavCredentials wc where " + condition)
                        .setParameter("value", value))
                .setView(viewName));
    }
}
