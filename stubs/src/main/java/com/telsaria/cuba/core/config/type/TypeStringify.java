/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.config.type;

/** Writes a property's value as a string. */
public abstract class TypeStringify {
    public abstract String stringify(Object value);
}
