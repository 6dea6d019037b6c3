/*
 * Per-class entry for Reflector, holding the loaded class plus the methods looked up on it, keyed
 * by name and parameter types.
 */
package com.heytap.statistics.reflect;

import java.lang.reflect.Method;
import java.util.HashMap;

class MethodCache {

    Class<?> targetClass;
    HashMap<String, Method> methods = new HashMap<>();

    MethodCache(Class<?> targetClass, String className) {
        this.targetClass = targetClass;
    }
}
