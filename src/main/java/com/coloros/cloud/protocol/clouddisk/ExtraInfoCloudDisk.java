package com.coloros.cloud.protocol.clouddisk;

import com.google.gson.annotations.SerializedName;

/**
 * Extra information sent with a cloud-disk file transfer.
 */
public class ExtraInfoCloudDisk {

    @SerializedName("mimeType")
    public String mimeType;
}
