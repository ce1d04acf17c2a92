package com.telsaria.webdav.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the file referenced by the annotated field must be accessible from WebDAV
 * <p>
 * Requires <code>webdav.enabled=true</code> in order to be activated
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface WebdavSupport {

    /**
     * @return do field's file need to be versioned
     */
    boolean versioning() default true;

    /**
     * @return is field's file need to be synchronized with WebDAV server
     */
    boolean enabled() default true;

}
