/*
 * Puts the user's versions on top of the stored ones. User versions get natural version ids that
 * continue after the highest stored id, and then every stored and user version is accepted.
 */
package com.telsaria.webdav.merge;

import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RebaseMergePolicy<T extends WebdavDocumentVersion> implements MergePolicy<T> {

    @Override
    public List<MergeResultItem<T>> merge(Collection<T> fromUser, Collection<T> fromDb) {
        Optional<T> max = fromDb.stream().max(
                Comparator.comparingLong(WebdavDocumentVersion::getNaturalVersionId));
        // fromDb must not be empty, because get() throws NoSuchElementException otherwise.
        // Example: a stored maximum of 5 and two user versions gives ids 6 and 7, assigned in
        // fromUser iteration order and set on the user objects in place.
        long baseId = max.get().getNaturalVersionId();
        for (WebdavDocumentVersion version : fromUser) {
            version.setNaturalVersionId(++baseId);
        }
        return Stream.concat(fromDb.stream(), fromUser.stream()).map(MergeResultItem::acceptedEntity)
                .collect(Collectors.toList());
    }
}
