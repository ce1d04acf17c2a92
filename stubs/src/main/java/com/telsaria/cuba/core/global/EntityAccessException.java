/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

/** An entity is missing or may not be read. */
public class EntityAccessException extends RuntimeException {
    public EntityAccessException() {
        super("Unable to load entity");
    }
}
