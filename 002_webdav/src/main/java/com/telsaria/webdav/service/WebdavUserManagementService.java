/*
 * Changes a user's password, given by user id and plain text.
 */
package com.telsaria.webdav.service;

import java.util.UUID;

public interface WebdavUserManagementService {

    String NAME = "webdav_WebdavUserManagementService";

    void changeUserPasswordAsPlainText(UUID userId, String plainTextPassword);
}
