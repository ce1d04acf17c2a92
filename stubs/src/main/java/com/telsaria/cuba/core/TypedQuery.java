/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core;

import com.telsaria.cuba.core.global.ViewRepository;

import java.util.List;

import javax.annotation.Nullable;
import javax.persistence.Query;

/** JPQL query whose results are fetched with the view set by {@link #setViewName}. */
public class TypedQuery<T> {
    protected final Query query;
    protected final ViewRepository views;
    protected String viewName;

    TypedQuery(Query query, ViewRepository views) {
        this.query = query;
        this.views = views;
    }

    public TypedQuery<T> setParameter(String name, Object value) {
        query.setParameter(name, value);
        return this;
    }

    public TypedQuery<T> setViewName(String viewName) {
        this.viewName = viewName;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> getResultList() {
        List<T> list = query.getResultList();
        if (viewName != null)
            list.forEach(e -> views.fetch(e, views.getView(org.hibernate.Hibernate.getClass(e), viewName)));
        return list;
    }

    @Nullable
    public T getFirstResult() {
        query.setMaxResults(1);
        List<T> list = getResultList();
        return list.isEmpty() ? null : list.get(0);
    }
}
