/*
 * Loads every lock descriptor in one transaction and keeps those that WebdavTools.isLockExpired
 * reports as expired. It removes them and commits, then returns a message with the count.
 */
package com.telsaria.webdav.schedule;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.webdav.entity.WebdavLockDescriptor;
import com.telsaria.webdav.tools.WebdavTools;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Removes the locks whose timeout has passed since they were taken or last refreshed.
 */
@Component(WebdavLockExpiredCleaner.NAME)
public class WebdavLockExpiredCleanerBean implements WebdavLockExpiredCleaner {
    protected Persistence persistence;
    protected WebdavTools wtools;
    protected TimeSource timeSource;

    public WebdavLockExpiredCleanerBean(Persistence persistence, WebdavTools wtools, TimeSource timeSource) {
        this.persistence = persistence;
        this.wtools = wtools;
        this.timeSource = timeSource;
    }

    @Override
    public String gcExpiredLocks() {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // The clock is read once, so every lock is judged against the same instant, however
            // long the scan takes.
            long now = timeSource.currentTimeMillis();
            // The expiry test runs in Java, not in the query, so every lock row is loaded before
            // filtering. An empty table gives "Removed 0 expired lock(s)".
            List<WebdavLockDescriptor> expired = em.createQuery("select l from webdav$WebdavLockDescriptor l", WebdavLockDescriptor.class)
                    .getResultList().stream()
                    .filter(lock -> wtools.isLockExpired(lock, now))
                    .collect(Collectors.toList());
            expired.forEach(em::remove);
            tx.commit();
            return String.format("Removed %d expired lock(s)", expired.size());
        }
    }
}
