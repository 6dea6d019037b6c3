package com.nearme.clouddisk.util;

import android.content.Context;

import com.coloros.cloud.util.CloudUtils2;

/**
 * Turns a byte count into the size text shown on the backup screens (for example "1.5 GB").
 */
public class ColorUnitConversionUtils {
    private final Context context;

    public ColorUnitConversionUtils(Context context) {
        this.context = context;
    }

    public String getUnitValue(long bytes) {
        return CloudUtils2.formatFileSize(bytes, context);
    }
}
