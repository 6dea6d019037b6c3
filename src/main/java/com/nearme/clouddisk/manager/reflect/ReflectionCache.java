package com.nearme.clouddisk.manager.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches classes, methods and fields looked up by reflection, so repeated lookups cost one map
 * read. Failed lookups are not cached and throw as the plain reflection calls do. Returned members
 * are made accessible.
 */
public final class ReflectionCache {

    private static final ReflectionCache INSTANCE = new ReflectionCache();

    private final ConcurrentHashMap<String, Class<?>> mClasses = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Method> mMethods = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Field> mFields = new ConcurrentHashMap<>();

    private ReflectionCache() {
    }

    public static ReflectionCache build() {
        return INSTANCE;
    }

    public Class<?> forName(String className) throws ClassNotFoundException {
        return forName(className, true);
    }

    public Class<?> forName(String className, boolean initialize) throws ClassNotFoundException {
        Class<?> clazz = mClasses.get(className);
        if (clazz == null) {
            clazz = Class.forName(className, initialize, ReflectionCache.class.getClassLoader());
            mClasses.put(className, clazz);
        }
        return clazz;
    }

    /**
     * A public method of the class or its supertypes.
     */
    public Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        String key = "m:" + clazz.getName() + "#" + name + Arrays.toString(parameterTypes);
        Method method = mMethods.get(key);
        if (method == null) {
            method = clazz.getMethod(name, parameterTypes);
            method.setAccessible(true);
            mMethods.put(key, method);
        }
        return method;
    }

    /**
     * A method declared by the class itself, of any visibility.
     */
    public Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        String key = "d:" + clazz.getName() + "#" + name + Arrays.toString(parameterTypes);
        Method method = mMethods.get(key);
        if (method == null) {
            method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            mMethods.put(key, method);
        }
        return method;
    }

    /**
     * A field declared by the class or, if it has none of that name, by a superclass.
     */
    public Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        String key = clazz.getName() + "#" + name;
        Field field = mFields.get(key);
        if (field == null) {
            Class<?> c = clazz;
            while (c != null && field == null) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
            if (field == null) {
                throw new NoSuchFieldException(name);
            }
            field.setAccessible(true);
            mFields.put(key, field);
        }
        return field;
    }
}
