/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** Beans of the running Spring context, for code that is not itself a bean; as a bean it learns the context. */
public class AppBeans implements ApplicationContextAware {
    protected static volatile ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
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
