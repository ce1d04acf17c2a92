/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.chile.core.model;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.metamodel.EntityType;

/** An entity class of the persistence unit; its string form is the entity name. */
public class MetaClass {
    protected final EntityType<?> type;

    public MetaClass(EntityType<?> type) {
        this.type = type;
    }

    public String getName() {
        return type.getName();
    }

    public Class<?> getJavaClass() {
        return type.getJavaType();
    }

    public List<MetaProperty> getProperties() {
        return type.getAttributes().stream().map(a -> new MetaProperty(this, a)).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return getName();
    }
}
