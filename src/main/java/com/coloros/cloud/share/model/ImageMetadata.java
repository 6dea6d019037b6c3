/*
 * Builds a new ImageMetadata from a JSON string, keeping only the orientation and falling back to
 * 0 when the text is empty or fails.
 */
package com.coloros.cloud.share.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片元数据
 */
public class ImageMetadata {
    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public static ImageMetadata parseFromJson(String json) {
        ImageMetadata metadata = new ImageMetadata();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // 仅校验字段是否存在,缺失时抛出JSONException
                jsonObject.getString("display_name");
                // Fields are read in order and the first missing or unconvertible one stops
                // parsing. Orientation therefore stays 0 if display_name is absent, but keeps its
                // value if latitude, longitude or mime_type fails later.
                metadata.orientation = jsonObject.getInt("orientation");
                jsonObject.getLong("latitude");
                jsonObject.getLong("longitude");
                jsonObject.getString("mime_type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return metadata;
    }
}
