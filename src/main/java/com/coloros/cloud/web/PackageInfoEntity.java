package com.coloros.cloud.web;

import com.coloros.cloud.annotation.Keep;

@Keep
public class PackageInfoEntity {
    /**
     * 可返回当前应用的packageName
     * <p>
     * 类型：String
     */
    public String packageName;

    /**
     * 版本号，区分大版本
     * <p>
     * 类型：String
     */
    public String versionName;

    /**
     * 小版本号
     * <p>
     * 类型：int
     */
    public int versionCode;
}
