package com.nearme.clouddisk.util;

public class StatisticsFileType {

    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int AUDIO_TYPE = 3;
    public static final int FILE_TYPE = 4;
    public static final int OTHER_TYPE = 5;

    // Maps a cloud file type code to the category reported in statistics
    public static int fileType(int fileType) {
        // Several codes share one category. Every code not listed, including 0 and every negative
        // value except Integer.MIN_VALUE, maps to OTHER_TYPE. A code can appear under only one
        // case, because Java rejects duplicate case labels.
        switch (fileType) {
            case 4:
            case 9:
                return IMAGE_TYPE;
            case 8:
            case 67108864:
            case 134217728:
                return AUDIO_TYPE;
            case 16:
                return VIDEO_TYPE;
            case 3:
            case 5:
            case 6:
            case 7:
            case -2147483648:
            case 32:
            case 64:
            case 128:
            case 256:
            case 512:
            case 1024:
            case 2048:
            case 4096:
            case 8192:
            case 16384:
            case 32768:
            case 524288:
            case 1048576:
            case 2097152:
            case 4194304:
            case 8388608:
            case 16777216:
            case 33554432:
            case 536870912:
            case 1073741824:
                return FILE_TYPE;
            default:
                return OTHER_TYPE;
        }
    }
}
