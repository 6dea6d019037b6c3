/*
 * Gson exclusion rule for writing JSON that leaves out only fields whose @Expose turns serialize
 * off; no whole class is left out.
 */
package com.coloros.cloud.agent.gallery.db;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

/**
 * Leaves out of the JSON the fields marked @Expose(serialize = false).
 */
final class SerializeExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        Expose expose = f.getAnnotation(Expose.class);
        // A field without @Expose gets null here and is still written.
        return expose != null && !expose.serialize();
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
