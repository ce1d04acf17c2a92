/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.chile.core.model;

import java.lang.reflect.AnnotatedElement;

import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.PluralAttribute;

/** An attribute of an entity class; for a collection the java type is that of its elements. */
public class MetaProperty {
    protected final MetaClass domain;
    protected final Attribute<?, ?> attribute;

    public MetaProperty(MetaClass domain, Attribute<?, ?> attribute) {
        this.domain = domain;
        this.attribute = attribute;
    }

    public String getName() {
        return attribute.getName();
    }

    public MetaClass getDomain() {
        return domain;
    }

    public Class<?> getJavaType() {
        return attribute instanceof PluralAttribute
                ? ((PluralAttribute<?, ?, ?>) attribute).getElementType().getJavaType()
                : attribute.getJavaType();
    }

    public AnnotatedElement getAnnotatedElement() {
        return (AnnotatedElement) attribute.getJavaMember();
    }

    public Range getRange() {
        return () -> attribute::isCollection;
    }

    public interface Range {
        Cardinality getCardinality();
    }

    public interface Cardinality {
        boolean isMany();
    }

    @Override
    public String toString() {
        return domain + "." + getName();
    }
}
