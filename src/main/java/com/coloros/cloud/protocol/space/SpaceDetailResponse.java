/*
 * Gson model for the space detail reply. SpaceDetailResult holds the package list, the per-module
 * usage list and the space totals in MB. Each SpaceModuleDetailEntity gives one module's usage in
 * KB and its item count. The PACKAGE_STATUS_* constants are the codes expected in
 * SpacePackageEntity.mCurPackageStatus, the MODULE_* constants number the modules 1 to 6, and
 * PACKAGE_DUE_DATE_FOREVER is the mDueDate string meaning the space never expires. Totals and
 * module usage use different units, so convert them before comparing.
 */
package com.coloros.cloud.protocol.space;

import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 空间详情的响应。
 */
public class SpaceDetailResponse extends CommonGalleryResponse<SpaceDetailResponse.SpaceDetailResult> {
    /** 套餐当前处于免费状态。 */
    public static final int PACKAGE_STATUS_FREE = 0;
    /** 套餐当前处于付费状态。 */
    public static final int PACKAGE_STATUS_BUY = 1;
    /** 套餐当前处于捐赠状态。 */
    public static final int PACKAGE_STATUS_DONATE = 2;
    /** 套餐当前处于家人共享空间。 */
    public static final int PACKAGE_STATUS_FAMILY = 3;
    /** 套餐有对应的图库的模块内存使用详情。 */
    public static final int MODULE_GALLERY = 1;
    /** 套餐有对应的便签的模块内存使用详情。 */
    public static final int MODULE_NOTE = 2;
    /** 套餐有对应的云备份的模块内存使用详情。 */
    public static final int MODULE_CLOUD_BACKUP = 3;
    /** 套餐有对应的其它模块内存使用详情。 */
    public static final int MODULE_OTHER = 4;
    /** 套餐有对应的家人共享的模块内存使用详情。 */
    public static final int MODULE_FAMILY = 5;
    /** 套餐有对应的录音空间的模块内存使用详情。 */
    public static final int MODULE_RECORD = 6;
    /** 套餐到期时间，永久 */
    public static final String PACKAGE_DUE_DATE_FOREVER = "-1";

    /**
     * 空间对应套餐的详情。
     *
     * <p>每个不同的模块和对应的空间使用详情。</p>
     * <p>套餐的总内存 MB。</p>
     * <p>已用的总内存 MB。</p>
     */
    public static class SpaceDetailResult {
        /** 套餐信息。 */
        @SerializedName("spacePackageList")
        public List<SpacePackageEntity> mSpacePackageList;
        /** 各模块的内存使用详情。 */
        @SerializedName("spaceItemUsedList")
        public List<SpaceModuleDetailEntity> mSpaceItemUsedList;
        /** 空间的总内存 MB。 */
        @SerializedName("totalSpaceMB")
        public long mTotalSpaceMB;
        /** 已使用的总内存 MB。 */
        @SerializedName("totalUsedSpaceMB")
        public long mTotalUsedSpaceMB;
    }

    /**
     * 某套餐信息
     *
     * <p>当前状态 currentStatus 当前套餐状态(0-免费 1-付费 2-捐赠)。</p>
     * <p>套餐名称 name。</p>
     * <p>当前套餐名称对应的总内存。</p>
     * <p>空间到期时间，-1 表示永不过期。</p>
     */
    public static class SpacePackageEntity {
        /** 是否是连续包月。 */
        @SerializedName("isContinueMonthPackage")
        public int mIsContinueMonthPackage;
        /** 当前状态 currentStatus 当前套餐状态(0-免费 1-付费 2-捐赠)。 */
        @SerializedName("packageStatus")
        public int mCurPackageStatus;
        /** 套餐名称 name。 */
        @SerializedName("name")
        public String mSpacePackageTitle;
        /** 当前套餐名称对应的总内存。 */
        @SerializedName("totalSpace")
        public int mSpaceTotal;
        /** 空间到期时间，-1 表示永不过期。 */
        @SerializedName("dueDate")
        public String mDueDate;

        /**
         * True only when the server sent exactly 1. A value of 0, any other number, or a missing
         * field all read as not a continuous monthly package, because a missing field leaves the
         * int at its default of 0.
         */
        public boolean isContinueMonthPackage() {
            return mIsContinueMonthPackage == 1;
        }
    }

    /**
     * 各模块的内存使用详情。
     *
     * <p>模块名称 spaceItem：1:图库；2：便签；3：云备份；4:其它；5:家人共享；6:录音空间。</p>
     * <p>该模块已使用的空间 KB。</p>
     * <p>模块子项的数量。</p>
     */
    public static class SpaceModuleDetailEntity {
        /** 模块名称 spaceItem：1:图库；2：便签；3：云备份；4:其它；5:家人共享。 */
        @SerializedName("spaceItem")
        public String mModuleName;
        /** 该模块已使用的空间 KB。 */
        @SerializedName("itemSpaceUsedKB")
        public long mModuleSpaceInKb;
        /** 模块子项的数量。 */
        @SerializedName("itemNum")
        public int mItemNum;
    }
}
