/*
 * Works in one transaction: a single JPQL query selects the versions to drop, each is removed
 * through the entity manager, and the commit makes the removals durable. It returns a message
 * giving the count.
 */
package com.telsaria.webdav.schedule;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Removes the versions that nothing references: those of no document, and those of a
 * non-versioning document other than its last version.
 */
@Component(WebdavDocumentVersionsCleaner.NAME)
public class WebdavDocumentVersionsCleanerBean implements WebdavDocumentVersionsCleaner {
    protected Persistence persistence;

    public WebdavDocumentVersionsCleanerBean(Persistence persistence) {
        this.persistence = persistence;
    }

    @Override
    public String removeUnreferencedVersions() {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // The left join keeps versions that have no document, so "d is null" can match them.
            // An inner join would drop those rows before the where clause ran.
            List<WebdavDocumentVersion> unreferenced = em.createQuery("select v from webdav$WebdavDocumentVersion v "
                    + "left join v.webdavDocument d where d is null or (d.versioning = false and d.lastVersion <> v)",
                    WebdavDocumentVersion.class).getResultList();
            unreferenced.forEach(em::remove);
            // The removals become durable only through this commit. An exception before it skips
            // the commit.
            tx.commit();
            return String.format("Removed %d unreferenced version(s)", unreferenced.size());
        }
    }
}
