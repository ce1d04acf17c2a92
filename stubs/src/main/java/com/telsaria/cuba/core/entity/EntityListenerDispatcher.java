/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.cuba.core.entity.annotation.Listeners;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.UserSessionSource;

import java.util.Date;
import java.util.function.BiConsumer;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

/** Fills the audit columns and calls the beans named by {@link Listeners} on insert, update and delete. */
public class EntityListenerDispatcher {

    @PrePersist
    public void beforeInsert(StandardEntity entity) {
        entity.setCreateTs(new Date());
        entity.setCreatedBy(UserSessionSource.currentLogin());
        call(entity, (l, e) -> l.onBeforeInsert(e));
    }

    @PreUpdate
    public void beforeUpdate(StandardEntity entity) {
        entity.setUpdateTs(new Date());
        entity.setUpdatedBy(UserSessionSource.currentLogin());
        call(entity, (l, e) -> l.onBeforeUpdate(e));
    }

    @PreRemove
    public void beforeDelete(StandardEntity entity) {
        call(entity, (l, e) -> l.onBeforeDelete(e));
    }

    @SuppressWarnings("unchecked")
    protected void call(StandardEntity entity, BiConsumer<EntityListener<Entity<?>>, Entity<?>> action) {
        Listeners listeners = entity.getClass().getAnnotation(Listeners.class);
        if (listeners == null) return;
        for (String name : listeners.value()) {
            action.accept((EntityListener<Entity<?>>) AppBeans.get(name), entity);
        }
    }
}
