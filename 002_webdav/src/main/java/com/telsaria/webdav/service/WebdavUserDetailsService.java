/*
 * Loads WebDAV credentials for a login, returning null when none are found.
 */
package com.telsaria.webdav.service;

import com.telsaria.webdav.entity.WebdavCredentials;

import javax.annotation.Nullable;

public interface WebdavUserDetailsService {

    String NAME = "webdav_WebdavUserDetailsService";

    @Nullable
    WebdavCredentials loadWebdavCredentials(String login);
}
