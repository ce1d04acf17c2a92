/*
 * Pairs one entity with the MergeOperation a policy chose for it. The two static factories build
 * the ACCEPT and REJECT pairs that the merge policies map their streams through.
 */
package com.telsaria.webdav.merge;

import com.telsaria.cuba.core.entity.Entity;

/**
 * Result of merge operation.
 */
public class MergeResultItem<T extends Entity> {
    protected T entity;
    protected MergeOperation operation;

    public MergeResultItem(T entity, MergeOperation operation) {
        this.entity = entity;
        this.operation = operation;
    }

    public static <T extends Entity> MergeResultItem<T> acceptedEntity(T entity) {
        return new MergeResultItem<>(entity, MergeOperation.ACCEPT);
    }

    public static <T extends Entity> MergeResultItem<T> rejectedEntity(T entity) {
        return new MergeResultItem<>(entity, MergeOperation.REJECT);
    }

    public T getEntity() {
        return entity;
    }

    public MergeOperation getOperation() {
        return operation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MergeResultItem<?> that = (MergeResultItem<?>) o;

        // The entity is compared with equals and the operation by identity, which is enough for
        // enum constants. A null entity makes both equals and hashCode throw NullPointerException.
        if (!entity.equals(that.entity))
            return false;
        return operation == that.operation;

    }

    @Override
    public int hashCode() {
        int result = entity.hashCode();
        // Example: an entity hash of 7 and an operation hash of 3 give 31*7+3 = 220.
        result = 31 * result + operation.hashCode();
        return result;
    }
}
