/*
 * Declares an annotation for method parameters with an optional field name; it is recorded in
 * class files but not kept for reflection at runtime.
 */
package com.telsaria.webdav.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface Mutable {
    String fieldName() default "";
}
