/*
 * Resolves a conflict in favour of the stored state: every database entity becomes an ACCEPT item
 * and every user entity a REJECT item, with the database items first in the list.
 */
package com.telsaria.webdav.merge;

import com.telsaria.cuba.core.entity.Entity;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CancelMyMergePolicy<T extends Entity> implements MergePolicy<T> {

    @Override
    public List<MergeResultItem<T>> merge(Collection<T> fromUser, Collection<T> fromDb) {
        return Stream.concat(fromDb.stream().map(MergeResultItem::acceptedEntity),
                fromUser.stream().map(MergeResultItem::rejectedEntity)).collect(Collectors.toList());
    }
}
