package com.coloros.cloud.protocol.devicemanager;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The devices of the account that hold a cloud backup, each with its backup per module.
 */
public class GetUserDeviceResponse extends CommonResponse {

    @SerializedName("devices")
    public List<DeviceEntity> mDeviceDatas;

    public static JsonObject buildRequestParam() {
        String token = AccountUtils.getToken(CloudApplication.appContext);

        JsonObject requestParam = new JsonObject();

        requestParam.addProperty("token", token);

        return requestParam;
    }

    /**
     * One device; passed between screens as a Serializable extra.
     */
    public static class DeviceEntity implements Serializable {

        @SerializedName("deviceSn")
        private String mDeviceSn;

        @SerializedName("deviceModel")
        private String mDeviceModel;

        @SerializedName("dataSize")
        private long mDataSize;

        @SerializedName("latestBackupDate")
        private long mLatestBackupDate;

        /**
         * Set by the client on the device with the newest backup; the server doesn't send it.
         */
        private boolean mLatestUpdate;

        @SerializedName("backupList")
        private List<BackupDetailEntity> mBackupList;

        public String getDeviceSn() {
            return mDeviceSn;
        }

        public String getDeviceModel() {
            return mDeviceModel;
        }

        public long getDataSize() {
            return mDataSize;
        }

        public long getLatestBackupDate() {
            return mLatestBackupDate;
        }

        public boolean getLatestUpdate() {
            return mLatestUpdate;
        }

        public void setLatestUpdate(boolean latestUpdate) {
            mLatestUpdate = latestUpdate;
        }

        public List<BackupDetailEntity> getBackupList() {
            return mBackupList;
        }
    }

    /**
     * The backup of one module on a device: module name, item count and size in bytes.
     */
    public static class BackupDetailEntity implements Serializable {

        @SerializedName("module")
        public String title;

        @SerializedName("count")
        public int summary;

        @SerializedName("dataSize")
        public long dataSize;
    }
}
