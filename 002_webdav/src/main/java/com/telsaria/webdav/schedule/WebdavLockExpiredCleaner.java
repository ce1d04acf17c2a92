/*
 * Pairs gcExpiredLocks, returning a String, with a NAME constant.
 */
package com.telsaria.webdav.schedule;

public interface WebdavLockExpiredCleaner {
	String NAME = "webdav_WebdavLockExpiredCleaner";

	String gcExpiredLocks();
}
