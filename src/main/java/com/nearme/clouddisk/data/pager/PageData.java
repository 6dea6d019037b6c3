/*
 * Groups six public string constants written in Unicode escapes, which keep the source ASCII while
 * the values hold non-ASCII text; callers use the values exactly as they stand.
 */
package com.nearme.clouddisk.data.pager;

public class PageData {

    public static final String PAGE_CLOUD_HOME = "\u4e91\u76d8\u9996\u9875";
    public static final String PAGE_FILE_CHOOSE = "\u6587\u6863\u9009\u62e9\u5668\u9875\u9762";
    public static final String PAGE_AUDIO_CHOOSE = "\u97f3\u9891\u9009\u62e9\u5668\u9875\u9762";
    public static final String PAGE_OTHER_CHOOSE = "\u5176\u4ed6\u6587\u4ef6\u9009\u62e9\u9875\u9762";
    public static final String PAGE_ALBUM_PICK_CHOOSE = "\u56fe\u96c6\u9009\u62e9\u5668\u9875\u9762";
    public static final String PAGE_VIDEO_CHOOSE = "\u89c6\u9891\u9009\u62e9\u5668\u9875\u9762";
}
