package com.telsaria.webdav.merge;

import com.telsaria.cuba.core.entity.Entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Strategy of merge when two or more users try to modify the same entity simultaneously.
 */
@FunctionalInterface
public interface MergePolicy<T extends Entity> extends Serializable {
    /**
     * @param fromUser Collection of Entities that are modified by user at this time.
     * @param fromDb Current version of entities stored in DB.
     * @return MergeResultItem with the Entity and {@link MergeOperation}.
     */
    List<MergeResultItem<T>> merge(Collection<T> fromUser, Collection<T> fromDb);
}
