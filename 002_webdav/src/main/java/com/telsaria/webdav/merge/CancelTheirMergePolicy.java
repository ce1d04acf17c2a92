/*
 * Resolves a conflict in favour of the user: each user entity becomes an ACCEPT item and each
 * database entity a REJECT item, with the user items first in the list.
 */
package com.telsaria.webdav.merge;

import com.telsaria.cuba.core.entity.Entity;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CancelTheirMergePolicy<T extends Entity> implements MergePolicy<T> {

    @Override
    public List<MergeResultItem<T>> merge(Collection<T> fromUser, Collection<T> fromDb) {
        return Stream.concat(fromUser.stream().map(MergeResultItem::acceptedEntity),
                fromDb.stream().map(MergeResultItem::rejectedEntity)).collect(Collectors.toList());
    }
}
