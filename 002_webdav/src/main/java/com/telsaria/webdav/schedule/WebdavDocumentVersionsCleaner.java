/*
 * Pairs removeUnreferencedVersions, returning a String, with a NAME constant.
 */
package com.telsaria.webdav.schedule;

public interface WebdavDocumentVersionsCleaner {
	String NAME = "webdav_WebdavDocumentVersionsCleaner";

	String removeUnreferencedVersions();
}
