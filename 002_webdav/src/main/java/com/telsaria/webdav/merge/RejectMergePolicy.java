/*
 * Refuses any merge: every call throws WebdavRejectMergePolicyException with the
 * WEBDAV_REJECT_MERGE_POLICY cause, so callers get no result list and must handle the exception.
 */
package com.telsaria.webdav.merge;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavRejectMergePolicyException;

import java.util.Collection;
import java.util.List;

public class RejectMergePolicy<T extends Entity> implements MergePolicy<T> {

    @Override
    public List<MergeResultItem<T>> merge(Collection<T> fromUser, Collection<T> fromDb) {
        throw new WebdavRejectMergePolicyException(WebdavCause.WEBDAV_REJECT_MERGE_POLICY);
    }
}
