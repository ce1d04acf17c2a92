/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.config;

import com.telsaria.cuba.core.config.defaults.Default;
import com.telsaria.cuba.core.config.defaults.DefaultBoolean;
import com.telsaria.cuba.core.config.defaults.DefaultLong;
import com.telsaria.cuba.core.config.defaults.DefaultString;
import com.telsaria.cuba.core.config.type.Factory;
import com.telsaria.cuba.core.config.type.Stringify;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements config interfaces by a proxy over one properties source: a getter reads its
 * {@link Property} key (or the annotated default), a setter writes it.
 */
public class Configuration {
    protected final Map<String, String> values = new ConcurrentHashMap<>();

    public Configuration(Properties properties) {
        properties.stringPropertyNames().forEach(k -> values.put(k, properties.getProperty(k)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Config> T getConfig(Class<T> configClass) {
        return (T) Proxy.newProxyInstance(configClass.getClassLoader(), new Class<?>[]{configClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class)
                        return method.invoke(this, args);
                    String key = method.getAnnotation(Property.class).value();
                    if (args != null && args.length == 1) {
                        values.put(key, stringify(configClass, method, args[0]));
                        return null;
                    }
                    String value = values.getOrDefault(key, defaultValue(method));
                    return value == null ? null : parse(method, value);
                });
    }

    protected String defaultValue(Method getter) {
        if (getter.isAnnotationPresent(Default.class)) return getter.getAnnotation(Default.class).value();
        if (getter.isAnnotationPresent(DefaultString.class)) return getter.getAnnotation(DefaultString.class).value();
        if (getter.isAnnotationPresent(DefaultBoolean.class)) return String.valueOf(getter.getAnnotation(DefaultBoolean.class).value());
        if (getter.isAnnotationPresent(DefaultLong.class)) return String.valueOf(getter.getAnnotation(DefaultLong.class).value());
        return null;
    }

    protected Object parse(Method getter, String value) throws ReflectiveOperationException {
        Class<?> type = getter.getReturnType();
        if (getter.isAnnotationPresent(Factory.class))
            return getter.getAnnotation(Factory.class).factory().getDeclaredConstructor().newInstance().build(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
        if (type == long.class || type == Long.class) return Long.valueOf(value);
        if (type == int.class || type == Integer.class) return Integer.valueOf(value);
        return value;
    }

    protected String stringify(Class<?> configClass, Method setter, Object value) throws ReflectiveOperationException {
        Method getter = null;
        for (Method m : configClass.getMethods())
            if (m != setter && m.getParameterCount() == 0 && m.isAnnotationPresent(Property.class)
                    && m.getAnnotation(Property.class).value().equals(setter.getAnnotation(Property.class).value()))
                getter = m;
        if (value != null && getter != null && getter.isAnnotationPresent(Stringify.class))
            return getter.getAnnotation(Stringify.class).stringify().getDeclaredConstructor().newInstance().stringify(value);
        return value == null ? null : String.valueOf(value);
    }
}
