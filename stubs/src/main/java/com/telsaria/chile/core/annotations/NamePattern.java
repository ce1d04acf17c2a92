/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.chile.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Instance name pattern of an entity, e.g. "%s|id". */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NamePattern {
    String value();
}
