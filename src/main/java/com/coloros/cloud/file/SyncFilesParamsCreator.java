/*
 * Parcelable creator that rebuilds SyncFilesParams through its Parcel constructor and allocates
 * SyncFilesParams arrays of the requested size.
 */
package com.coloros.cloud.file;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 同步文件参数实例创建器
 */
final class SyncFilesParamsCreator implements Parcelable.Creator{
    @Override
    public Object[] newArray(int size){
        return new SyncFilesParams[size];
    }

    @Override
    public SyncFilesParams createFromParcel(Parcel in){
        return new SyncFilesParams(in);
    }
}
