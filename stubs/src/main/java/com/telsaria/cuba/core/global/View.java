/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** The references of an entity to fetch with it, each with the view of the referenced entity. */
public class View {
    protected final Class<?> entityClass;
    protected final String name;
    protected final Map<String, View> properties = new LinkedHashMap<>();

    public View(Class<?> entityClass) {
        this(entityClass, "");
    }

    public View(Class<?> entityClass, String name) {
        this.entityClass = entityClass;
        this.name = name;
    }

    public View addProperty(String name) {
        return addProperty(name, null);
    }

    public View addProperty(String name, @Nullable View view) {
        properties.put(name, view);
        return this;
    }

    public Map<String, View> getProperties() {
        return properties;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public String getName() {
        return name;
    }
}
