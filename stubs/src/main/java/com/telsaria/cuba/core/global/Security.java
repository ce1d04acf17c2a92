/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.security.entity.ConstraintOperationType;
import com.telsaria.cuba.security.entity.EntityOp;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Entity operation rights, held per user login; every right is granted until it is taken away. */
public class Security {
    protected final Map<String, Set<String>> denied = new ConcurrentHashMap<>();

    public void setPermitted(String login, Class<?> entityClass, EntityOp op, boolean permitted) {
        Set<String> userDenied = denied.computeIfAbsent(login, l -> ConcurrentHashMap.newKeySet());
        if (permitted)
            userDenied.remove(key(entityClass, op));
        else
            userDenied.add(key(entityClass, op));
    }

    public boolean isEntityOpPermitted(Class<?> entityClass, EntityOp op) {
        Set<String> userDenied = denied.get(UserSessionSource.currentLogin());
        return userDenied == null || !userDenied.contains(key(entityClass, op));
    }

    /** Row-level check: the entity's own class must allow the operation. */
    public boolean isPermitted(Entity<?> entity, ConstraintOperationType op) {
        return isEntityOpPermitted(entity.getClass(), op.toEntityOp());
    }

    protected String key(Class<?> entityClass, EntityOp op) {
        Class<?> c = entityClass;
        while (c != null && !c.isAnnotationPresent(javax.persistence.Entity.class))
            c = c.getSuperclass();
        return (c == null ? entityClass : c).getName() + ":" + op;
    }
}
