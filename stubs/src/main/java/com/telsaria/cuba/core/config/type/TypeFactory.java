/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.config.type;

/** Builds a property's value from its string form. */
public abstract class TypeFactory {
    public abstract Object build(String string);
}
