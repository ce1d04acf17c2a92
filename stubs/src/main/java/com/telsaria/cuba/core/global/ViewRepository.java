/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.bali.util.Dom4j;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;
import org.hibernate.Hibernate;

/**
 * Named views read from views files ({@code <views><view name=".." extends=".."><property name=".." view=".."/>}).
 * The built-in views _local, _minimal and _base fetch no references.
 */
public class ViewRepository {
    protected final Map<String, Element> views = new HashMap<>();

    public ViewRepository(String... resources) {
        for (String resource : resources) {
            try (InputStream in = ViewRepository.class.getClassLoader().getResourceAsStream(resource)) {
                if (in == null)
                    throw new IllegalArgumentException("Views file not found: " + resource);
                for (Element view : Dom4j.readDocument(in).getRootElement().elements("view"))
                    views.put(view.attributeValue("name"), view);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public View getView(Class<?> entityClass, String name) {
        if (name.startsWith("_"))
            return new View(entityClass, name);
        Element element = views.get(name);
        if (element == null)
            throw new IllegalArgumentException("View not found: " + name);
        return parse(entityClass, element);
    }

    protected View parse(Class<?> entityClass, Element element) {
        View view = new View(entityClass, element.attributeValue("name", ""));
        String parent = element.attributeValue("extends");
        if (parent != null)
            getView(entityClass, parent).getProperties().forEach(view::addProperty);
        for (Element property : element.elements("property")) {
            String viewName = property.attributeValue("view");
            View nested = null;
            if (viewName != null)
                nested = getView(Object.class, viewName);
            else if (!property.elements("property").isEmpty())
                nested = parse(Object.class, property);
            view.addProperty(property.attributeValue("name"), nested);
        }
        return view;
    }

    /** Loads every reference the view names; must run while the entity's manager is open. */
    public <T> T fetch(T entity, View view) {
        if (entity == null)
            return null;
        Hibernate.initialize(entity);
        for (Map.Entry<String, View> property : view.getProperties().entrySet()) {
            Object value;
            try {
                value = new PropertyDescriptor(property.getKey(), Hibernate.getClass(entity))
                        .getReadMethod().invoke(entity);
            } catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
                throw new IllegalArgumentException("Property " + property.getKey() + " of " + Hibernate.getClass(entity), e);
            }
            Hibernate.initialize(value);
            View nested = property.getValue() == null ? new View(Object.class) : property.getValue();
            if (value instanceof Collection)
                ((Collection<?>) value).forEach(item -> fetch(item, nested));
            else if (value != null)
                fetch(value, nested);
        }
        return entity;
    }
}
