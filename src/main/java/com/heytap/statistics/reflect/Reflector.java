/*
 * Looks up classes and public methods by reflection and caches both per class name in a plain map.
 * loadClass with caching records a MethodCache for the class. getMethod stores methods in that
 * cache only if the class was first loaded with caching; otherwise every call repeats the lookup.
 */
package com.heytap.statistics.reflect;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Reflector {
    private HashMap<String, MethodCache> cachesByClass = new HashMap<>();

    Reflector(ReflectToken token) {
    }

    /**
     * The holder class creates the single instance lazily on the first getInstance call.
     */
    private static class ReflectorHolder {
        private static final Reflector instance = new Reflector(null);
    }

    public static Reflector getInstance() {
        return ReflectorHolder.instance;
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        return loadClass(className, true);
    }

    public Class<?> loadClass(String className, Boolean useCache) throws ClassNotFoundException {
        Class<?> targetClass;
        if (useCache) {
            // A cached class is returned without calling Class.forName. Loads without the cache
            // leave no entry.
            MethodCache cache = cachesByClass.get(className);
            if (cache != null) {
                return cache.targetClass;
            }
            targetClass = Class.forName(className);
            MethodCache methodCache = new MethodCache(targetClass, className);
            cachesByClass.put(className, methodCache);
        } else {
            targetClass = Class.forName(className);
        }
        return targetClass;
    }

    public Method getMethod(Class<?> targetClass, String methodName, Class... parameterTypes) throws
            NoSuchMethodException {
        String className = targetClass.getName();
        MethodCache cache = cachesByClass.get(className);
        // The key is the method name followed by each parameter type's toString. For example,
        // getFoo with a String parameter gives "getFooclass java.lang.String", and no parameters
        // give just the name.
        StringBuilder key = new StringBuilder(methodName);
        for (Class parameterType : parameterTypes) {
            key.append(parameterType);
        }
        Method method;

        if (cache != null) {
            method = cache.methods.get(key.toString());
            if (method != null) {
                return method;
            } else {
                method = targetClass.getMethod(methodName, parameterTypes);
                cache.methods.put(key.toString(), method);
            }
        } else {
            method = targetClass.getMethod(methodName, parameterTypes);
        }
        return method;
    }

}
