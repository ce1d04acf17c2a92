/*
 * Accepts the user's entities as they are and ignores fromDb, so the result holds one ACCEPT item
 * per user entity and nothing else.
 */
package com.telsaria.webdav.merge;

import com.telsaria.cuba.core.entity.Entity;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class FastForwardMergePolicy<T extends Entity> implements MergePolicy<T> {

    /**
     * Needed because MergePolicy extends Serializable.
     */
    private static final long serialVersionUID = 1231241234123412341L;

    @Override
    public List<MergeResultItem<T>> merge(Collection<T> fromUser, Collection<T> fromDb) {
        return fromUser.stream().map(MergeResultItem::acceptedEntity).collect(Collectors.toList());
    }

}
