/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.cuba.core.Persistence;

import java.util.Collection;
import java.util.stream.Collectors;

/** Entity classes of the persistence unit, and new instances of them. */
public class Metadata {
    protected final Persistence persistence;

    public Metadata(Persistence persistence) {
        this.persistence = persistence;
    }

    public <T> T create(Class<T> entityClass) {
        try {
            return entityClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Collection<MetaClass> getClasses() {
        return persistence.getEntityManagerFactory().getMetamodel().getEntities().stream()
                .map(MetaClass::new)
                .collect(Collectors.toList());
    }
}
