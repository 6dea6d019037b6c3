/*
 * Holds one Gson instance built once in the static initializer. It uses "yyyy-MM-dd HH:mm:ss" for
 * dates, writes NaN and infinities instead of throwing, and applies separate exclusion strategies
 * when serializing and deserializing; both static methods delegate to it.
 */
package com.coloros.cloud.agent.gallery.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    private static Gson gson;
    static {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.serializeSpecialFloatingPointValues();

        builder.addSerializationExclusionStrategy(new SerializeExclusionStrategy())
            .addDeserializationExclusionStrategy(new DeserializeExclusionStrategy());
        gson = builder.create();
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
