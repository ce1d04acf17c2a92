/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core;

import com.telsaria.cuba.core.global.View;
import com.telsaria.cuba.core.global.ViewRepository;

/** Entity manager of the current transaction; views name the references to fetch. */
public class EntityManager {
    protected final javax.persistence.EntityManager delegate;
    protected final ViewRepository views;

    EntityManager(javax.persistence.EntityManager delegate, ViewRepository views) {
        this.delegate = delegate;
        this.views = views;
    }

    public void persist(Object entity) {
        delegate.persist(entity);
    }

    public <T> T merge(T entity) {
        return delegate.merge(entity);
    }

    public void remove(Object entity) {
        delegate.remove(delegate.contains(entity) ? entity : delegate.merge(entity));
    }

    public <T> T find(Class<T> entityClass, Object id) {
        return delegate.find(entityClass, id);
    }

    public <T> T find(Class<T> entityClass, Object id, String viewName) {
        T entity = delegate.find(entityClass, id);
        return entity == null ? null : views.fetch(entity, views.getView(entityClass, viewName));
    }

    public <T> T reload(T entity, String viewName) {
        @SuppressWarnings("unchecked")
        Class<T> entityClass = (Class<T>) org.hibernate.Hibernate.getClass(entity);
        return find(entityClass, delegate.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity), viewName);
    }

    public TypedQuery<Object> createQuery(String jpql) {
        return new TypedQuery<>(delegate.createQuery(jpql), views);
    }

    public <T> TypedQuery<T> createQuery(String jpql, Class<T> resultClass) {
        return new TypedQuery<>(delegate.createQuery(jpql, resultClass), views);
    }

    public void flush() {
        delegate.flush();
    }

    public View getView(Class<?> entityClass, String viewName) {
        return views.getView(entityClass, viewName);
    }
}
