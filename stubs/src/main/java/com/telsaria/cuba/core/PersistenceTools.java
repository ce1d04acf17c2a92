/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core;

import org.hibernate.proxy.HibernateProxy;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.persistence.PersistenceUnitUtil;

/** Reads what an entity holds without loading more. */
public class PersistenceTools {
    protected final Persistence persistence;

    public PersistenceTools(Persistence persistence) {
        this.persistence = persistence;
    }

    public boolean isLoaded(Object entity, String property) {
        return persistence.getEntityManagerFactory().getPersistenceUnitUtil().isLoaded(entity, property);
    }

    /** The id of the entity a reference points to, read from the proxy when it is not loaded. */
    public RefId getReferenceId(Object entity, String property) {
        try {
            Method getter = new PropertyDescriptor(property, org.hibernate.Hibernate.getClass(entity)).getReadMethod();
            Object ref = getter.invoke(entity);
            if (ref == null)
                return new RefId(true, null);
            if (ref instanceof HibernateProxy)
                return new RefId(true, ((HibernateProxy) ref).getHibernateLazyInitializer().getIdentifier());
            PersistenceUnitUtil util = persistence.getEntityManagerFactory().getPersistenceUnitUtil();
            return new RefId(true, util.getIdentifier(ref));
        } catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
            return new RefId(false, null);
        }
    }

    public static class RefId {
        protected final boolean loaded;
        protected final Object value;

        public RefId(boolean loaded, Object value) {
            this.loaded = loaded;
            this.value = value;
        }

        public boolean isLoaded() { return loaded; }

        public Object getValue() { return value; }
    }
}
