/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.entity;

/** A bean named in {@link com.telsaria.cuba.core.entity.annotation.Listeners}; called before the row is written. */
public interface EntityListener<T extends Entity<?>> {
    default void onBeforeInsert(T entity) {}

    default void onBeforeUpdate(T entity) {}

    default void onBeforeDelete(T entity) {}
}
