/*
 * Declares lookups of a user's WebdavCredentials keyed by user id, login or User entity, each with
 * an optional view name. Every method is marked @Nullable, so callers must handle a missing
 * record.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.security.entity.User;
import com.telsaria.webdav.entity.WebdavCredentials;

import java.util.UUID;

import javax.annotation.Nullable;

public interface WebdavCredentialsManagementService {
	String NAME = "webdav_WebdavCredentialsManagementService";

	@Nullable
	WebdavCredentials retrieveCredentialsByUserId(UUID userId);

	@Nullable
	WebdavCredentials retrieveCredentialsByUserId(UUID userId, String viewName);

	@Nullable
	WebdavCredentials retrieveCredentialsByUserLogin(String userLogin);

	@Nullable
	WebdavCredentials retrieveCredentialsByUserLogin(String userLogin, String viewName);

	@Nullable
	WebdavCredentials retrieveCredentialsByUser(User user);

	@Nullable
	WebdavCredentials retrieveCredentialsByUser(User user, String viewName);
}
