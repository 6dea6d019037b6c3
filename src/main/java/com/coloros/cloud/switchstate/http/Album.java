package com.coloros.cloud.switchstate.http;

import com.google.gson.Gson;

/**
 * The gallery switches inside ModelCloudSyncStatus: photo sync, sync over mobile data, skipping
 * files over 500 MB, storage optimisation and shared albums (1 on, 0 off).
 */
public class Album {
    private Integer photosync;
    private Integer mobilesync;
    private Integer unsync500m;
    private Integer optstorespace;
    private Integer shareatlas;

    public Album(Integer photosync, Integer mobilesync, Integer unsync500m, Integer optstorespace, Integer shareatlas) {
        this.photosync = photosync;
        this.mobilesync = mobilesync;
        this.unsync500m = unsync500m;
        this.optstorespace = optstorespace;
        this.shareatlas = shareatlas;
    }

    public Integer getPhotosync() {
        return photosync;
    }

    public Integer getMobilesync() {
        return mobilesync;
    }

    public Integer getUnsync500m() {
        return unsync500m;
    }

    public Integer getOptstorespace() {
        return optstorespace;
    }

    public Integer getShareatlas() {
        return shareatlas;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
