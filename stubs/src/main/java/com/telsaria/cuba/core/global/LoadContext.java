/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.chile.core.model.MetaClass;

import java.util.HashMap;
import java.util.Map;

/** What to load: an entity class with an id or a JPQL query, and the view to fetch. */
public class LoadContext<E> {
    protected final Class<E> entityClass;
    protected Object id;
    protected Query query;
    protected View view;
    protected String viewName;

    public LoadContext(Class<E> entityClass) {
        this.entityClass = entityClass;
    }

    @SuppressWarnings("unchecked")
    public LoadContext(MetaClass metaClass) {
        this((Class<E>) metaClass.getJavaClass());
    }

    public static <E> LoadContext<E> create(Class<E> entityClass) {
        return new LoadContext<>(entityClass);
    }

    public static Query createQuery(String queryString) {
        return new Query(queryString);
    }

    public LoadContext<E> setId(Object id) {
        this.id = id;
        return this;
    }

    public LoadContext<E> setQuery(Query query) {
        this.query = query;
        return this;
    }

    public Query setQueryString(String queryString) {
        this.query = new Query(queryString);
        return query;
    }

    public LoadContext<E> setView(View view) {
        this.view = view;
        return this;
    }

    public LoadContext<E> setView(String viewName) {
        this.viewName = viewName;
        return this;
    }

    public static class Query {
        protected final String queryString;
        protected final Map<String, Object> parameters = new HashMap<>();

        public Query(String queryString) {
            this.queryString = queryString;
        }

        public Query setParameter(String name, Object value) {
            parameters.put(name, value);
            return this;
        }
    }
}
