/*
 * Shared string constants: a hidden folder path under the public DCIM directory, computed once
 * when the class loads, and two content-provider authorities.
 */
package com.nearme.clouddisk.module.filemanager.common;

import android.os.Environment;

public class Constants {

    /**UbiFocus保存图片路径 */
    public static final String UbiFocusHome = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/.ubifocus/";

    /** fileProvider: File providing */
    public static final String AUTHORITIES_FILE = "com.nearme.clouddisk.fileprovider";

    public static final String AUTHORITIES = "com.nearme.clouddisk";
}
