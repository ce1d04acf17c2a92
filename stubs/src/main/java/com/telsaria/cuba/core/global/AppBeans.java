/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import org.springframework.context.ApplicationContext;

/** Beans of the running Spring context, for code that is not itself a bean. */
public class AppBeans {
    protected static volatile ApplicationContext context;

    public static void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T get(Class<T> beanClass) {
        return context.getBean(beanClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String name) {
        return (T) context.getBean(name);
    }
}
