/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.TypedQuery;
import com.telsaria.cuba.security.entity.EntityOp;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Loads and saves entities, each call in the running transaction or a new one. The instance from
 * {@link #secure()} applies the current user's permissions.
 */
public class DataManager {
    protected final Persistence persistence;
    protected final Security security;
    protected final boolean secure;

    public DataManager(Persistence persistence, Security security) {
        this(persistence, security, false);
    }

    protected DataManager(Persistence persistence, Security security, boolean secure) {
        this.persistence = persistence;
        this.security = security;
        this.secure = secure;
    }

    public DataManager secure() {
        return new DataManager(persistence, security, true);
    }

    @Nullable
    public <E> E load(LoadContext<E> context) {
        List<E> list = loadList(context);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <E> List<E> loadList(LoadContext<E> context) {
        if (secure && !security.isEntityOpPermitted(context.entityClass, EntityOp.READ))
            return Collections.emptyList();
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            View view = context.view != null ? context.view
                    : em.getView(context.entityClass, context.viewName == null ? "_local" : context.viewName);
            List<E> result;
            if (context.query == null) {
                E entity = em.find(context.entityClass, context.id);
                result = entity == null ? Collections.emptyList() : Collections.singletonList(entity);
            } else {
                TypedQuery<Object> query = em.createQuery(context.query.queryString);
                context.query.parameters.forEach(query::setParameter);
                result = (List<E>) query.getResultList();
            }
            result = result.stream()
                    .filter(e -> !secure || security.isEntityOpPermitted(e.getClass(), EntityOp.READ))
                    .map(e -> persistence.getViewRepository().fetch(e, view))
                    .collect(Collectors.toList());
            tx.commit();
            return result;
        }
    }

    public <E> E commit(E entity) {
        try (Transaction tx = persistence.getTransaction()) {
            EntityManager em = persistence.getEntityManager();
            if (secure) {
                Object id = persistence.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
                boolean exists = id != null && em.find(entity.getClass(), id) != null;
                if (!security.isEntityOpPermitted(entity.getClass(), exists ? EntityOp.UPDATE : EntityOp.CREATE))
                    throw new AccessDeniedException(entity.getClass().getSimpleName());
            }
            E merged = em.merge(entity);
            tx.commit();
            return merged;
        }
    }

    public void remove(Object entity) {
        if (secure && !security.isEntityOpPermitted(entity.getClass(), EntityOp.DELETE))
            throw new AccessDeniedException(entity.getClass().getSimpleName());
        try (Transaction tx = persistence.getTransaction()) {
            persistence.getEntityManager().remove(entity);
            tx.commit();
        }
    }

    public static class AccessDeniedException extends RuntimeException {
        public AccessDeniedException(String entityName) {
            super("Access denied: " + entityName);
        }
    }
}
