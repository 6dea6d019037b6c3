/*
 * Hands out one shared MultiAccountControlModel, created on first request and kept in a static
 * HashMap under a fixed key.
 */
package com.coloros.cloud.multiuser.cache;

import com.coloros.cloud.multiuser.model.MultiAccountControlModel;

import java.util.HashMap;
import java.util.Map;

public class MultiAccountModelCache {

    private static final String CLASSNAME_MUTI_ACCOUNT_CONTROL = "MutiAccountControlModel";
    private static final Map<String, Object> sInstances = new HashMap();

    /**
     * Returns the stored model when the key is present; otherwise it creates and stores one, so
     * later calls get that same object.
     */
    public static MultiAccountControlModel getModel() {
        Object modelObject = sInstances.get(CLASSNAME_MUTI_ACCOUNT_CONTROL);
        MultiAccountControlModel model;
        if (modelObject != null) {
            model = (MultiAccountControlModel) modelObject;
            return model;
        } else {
            model = new MultiAccountControlModel();
            sInstances.put(CLASSNAME_MUTI_ACCOUNT_CONTROL, model);
            return model;
        }
    }
}
