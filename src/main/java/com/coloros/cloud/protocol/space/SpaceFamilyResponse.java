package com.coloros.cloud.protocol.space;

import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 家人空间的响应。
 */
public class SpaceFamilyResponse extends CommonGalleryResponse<SpaceFamilyResponse.SpaceFamilyResult> {
    /**
     * 家人空间当前套餐到期状态。
     * 当前套餐使用购买的。
     */
    public static final int PACKAGE_STATUS_BUY = 1;
    /**
     * 家人空间当前套餐到期状态。
     * 当前套餐使用捐赠的。
     */
    public static final int PACKAGE_STATUS_DONATE = 2;
    /**
     * 家人空间当前套餐到期状态。
     * 当前套餐使用免费的。
     */
    public static final int PACKAGE_STATUS_FREE = 0;

    /**
     * 家人共享创建状态。
     * 从未开通创建的。
     */
    public static final int CROUP_STATUS_UNOPEN = 1;
    /**
     * 家人共享创建状态。
     * 被邀请的且未领取免费的。
     */
    public static final int CROUP_STATUS_INVITED_AND_UNUSED = 2;
    /**
     * 家人共享创建状态。
     * 普通家庭成员已加入了。
     */
    public static final int CROUP_STATUS_PARTICIPANT_NORMAL = 3;
    /**
     * 家人共享创建状态。
     * 创建人没有分享空间。
     */
    public static final int CROUP_STATUS_MANAGER_NO_SHARE = 4;
    /**
     * 家人共享创建状态。
     * 创建人已分享空间。
     */
    public static final int CROUP_STATUS_MANAGER_SHARE = 5;
    /**
     * 家人共享创建状态。
     * 被邀请的且创建人没有分享空间。
     */
    public static final int CROUP_STATUS_INVITED_AND_MASTER_NO_SHARE = 6;

    /**
     * 家人空间的详情。
     *
     * <p>家人共享创建状态，见 CROUP_STATUS_*。</p>
     * <p>当前家人空间套餐名称。</p>
     * <p>当前家人空间的到期时间。</p>
     * <p>当前家人所在空间对应的总内存。GB 单位。</p>
     * <p>当前家人创建空间管理人员的空间总内存，为 0 表示没有共享。GB 单位。</p>
     * <p>当前家人空间套餐状态，0 表示免费，1 表示购买，2 表示捐赠。</p>
     * <p>下一步请求的地址。</p>
     */
    public static class SpaceFamilyResult {
        /** 家人共享创建状态，见 CROUP_STATUS_*。 */
        @SerializedName("status")
        public int mStatus;
        /** 下一步请求的地址。 */
        @SerializedName("url")
        public String mNextUrl;
        /** 当前家人所在组对应的总内存。GB 单位。 */
        @SerializedName("packageTotalSpace")
        public int mCurPackageTotalSpaceInGB;
        /** 当前家人创建空间管理人员的空间总内存，为 0 表示没有共享。GB 单位。 */
        @SerializedName("masterPackageTotalSpace")
        public int mMasterPackageTotalSpaceInGB;
        /** 当前家人所在组空间套餐状态，0 表示免费，1 表示购买，2 表示捐赠。 */
        @SerializedName("packageStatus")
        public int mCurPackageStatus;
        /** 当前家庭所在组空间所在套餐名称。 */
        @SerializedName("packageName")
        public String mCurPackageName;
        /** 当前家庭所在组空间到期时间。 */
        @SerializedName("dueDate")
        public String mCurDueDate;
    }
}
