/*
 * Background job that asks CloudDataModel for shared image metadata for two fixed ids under one
 * fixed long value.
 */
package com.coloros.cloud.developer.activity;

import com.coloros.cloud.api.CloudDataModel;

import java.util.ArrayList;
import java.util.List;

class RemoveSharedIdsTask implements Runnable {
    /**
     * The activity argument is ignored, and no reference to it is kept.
     */
    RemoveSharedIdsTask(DevDbTestActivity activity) {
    }

    @Override
    public void run() {
        List<String> idList = new ArrayList<>();
        idList.add("9dd1e38c172d4400b6d6117806b14853");
        idList.add("b565770f5a4f4e2f974da002865ff7b0");
        CloudDataModel.getShareImageMetaData(128533528991236096L, idList);
    }
}
