/*
 * Describes one entry of the image list a WebBigImageBean holds, with JSON keys bound to fields by
 * SerializedName and plain getters and setters.
 */
package com.coloros.photoview.bean;

import com.coloros.cloud.annotation.Keep;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class WebImageBean implements Serializable {
    @SerializedName("fileId")
    String mFileId;
    /**
     * A raw int with no named values defined here, so callers decide what each number means.
     */
    @SerializedName("fileType")
    int mFileType;
    @SerializedName("globalId")
    String mGlobalId;
    /**
     * Filled from the JSON key fileName; getOriginalPath returns that value.
     */
    @SerializedName("fileName")
    String mOriginalPath;

    public String getFileId() {
        return this.mFileId;
    }

    public int getFileType() {
        return this.mFileType;
    }

    public String getGlobalId() {
        return this.mGlobalId;
    }

    public String getOriginalPath() {
        return this.mOriginalPath;
    }

    public void setFileId(String fileId) {
        this.mFileId = fileId;
    }

    public void setFileType(int fileType) {
        this.mFileType = fileType;
    }

    public void setGlobalId(String globalId) {
        this.mGlobalId = globalId;
    }

    public void setOriginalPath(String originalPath) {
        this.mOriginalPath = originalPath;
    }
}
