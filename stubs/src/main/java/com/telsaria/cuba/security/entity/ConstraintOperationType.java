/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.security.entity;

/** Row-level operation; each maps onto the {@link EntityOp} of the same name. */
public enum ConstraintOperationType {
    CREATE, READ, UPDATE, DELETE;

    public EntityOp toEntityOp() {
        return EntityOp.valueOf(name());
    }
}
