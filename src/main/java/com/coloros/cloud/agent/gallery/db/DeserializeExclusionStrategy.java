/*
 * Gson exclusion rule for reading JSON that skips only fields whose @Expose turns deserialize off;
 * whole classes are never skipped.
 */
package com.coloros.cloud.agent.gallery.db;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

/**
 * Leaves unread from the JSON the fields marked @Expose(deserialize = false).
 */
final class DeserializeExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        Expose expose = f.getAnnotation(Expose.class);
        // A field without @Expose gets null here and is still read.
        return expose != null && !expose.deserialize();
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
