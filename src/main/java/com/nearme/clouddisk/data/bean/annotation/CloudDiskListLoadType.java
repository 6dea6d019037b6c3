/*
 * Source-level IntDef for how a disk list loads: from the network, from the network with
 * pull-to-refresh shown, from cache, from cache falling back to network, or from cache with
 * pull-to-refresh shown.
 */
package com.nearme.clouddisk.data.bean.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The local values are distinct powers of two, 2^16, 2^17 and 2^18, far above the network values 1
 * and 2.
 */
@IntDef({CloudDiskListLoadType.NET, CloudDiskListLoadType.NET_FROM_REFRESH, CloudDiskListLoadType.LOCAL, CloudDiskListLoadType.LOCAL_FORCE_REFRESH, CloudDiskListLoadType.LOCAL_NET})
@Retention(RetentionPolicy.SOURCE)
public @interface CloudDiskListLoadType {
    /**
     * 网络请求
     */
    int NET = 1;

    /**
     * 第一次网络请求且显示下拉刷新
     */
    int NET_FROM_REFRESH = 2;

    /**
     * 查询缓存
     */
    int LOCAL = 65536;

    /**
     * 拉本地，如果没有就拉网络
     */
    int LOCAL_NET = 131072;

    /**
     * 加载本地并且显示下拉刷新
     */
    int LOCAL_FORCE_REFRESH = 262144;


}
