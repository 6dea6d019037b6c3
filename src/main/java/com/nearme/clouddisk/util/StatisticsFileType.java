/*
 * Collapses the many per-format codes of FileType into five coarse category numbers, 1 to 5, held
 * in the public constants below. A caller passes one FileType code to fileType and gets back
 * exactly one category; the class keeps no state.
 */
package com.nearme.clouddisk.util;

import com.nearme.clouddisk.module.filemanager.common.FileType;

public class StatisticsFileType {

    /**
     * These are the values fileType returns, not FileType codes, so compare its result against
     * these constants and not against FileType's.
     */
    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int AUDIO_TYPE = 3;
    public static final int FILE_TYPE = 4;
    public static final int OTHER_TYPE = 5;

    // Maps a cloud file type code to the category reported in statistics
    public static int fileType(int fileType) {
        switch (fileType) {
            case FileType.IMAGE_TYPE:
            // GLB files are counted as images here.
            case FileType.GLB_TYPE:
                return IMAGE_TYPE;
            case FileType.AUDIO_TYPE:
            case FileType.WAV_TYPE:
            case FileType.AMR_TYPE:
                return AUDIO_TYPE;
            case FileType.VIDEO_TYPE:
                return VIDEO_TYPE;
            // Documents, archives, application packages and other non-media formats all fall into
            // the single FILE_TYPE bucket.
            case FileType.UMD_TYPE:
            case FileType.EBK_TYPE:
            case FileType.CHM_TYPE:
            case FileType.VMSG_TYPE:
            case FileType.TORRENT_TYPE:
            case FileType.THEME_TYPE:
            case FileType.APPLICATION_TYPE:
            case FileType.COMPRESSED_TYPE:
            case FileType.HTML_TYPE:
            case FileType.TXT_TYPE:
            case FileType.LRC_TYPE:
            case FileType.CSV_TYPE:
            case FileType.VCF_TYPE:
            case FileType.ICS_TYPE:
            case FileType.VCS_TYPE:
            case FileType.DOC_TYPE:
            case FileType.EPUB_TYPE:
            case FileType.DOCX_TYPE:
            case FileType.XLS_TYPE:
            case FileType.XLSX_TYPE:
            case FileType.PPT_TYPE:
            case FileType.PPTX_TYPE:
            case FileType.PDF_TYPE:
            case FileType.ZIP_TYPE:
            case FileType.RAR_TYPE:
                return FILE_TYPE;
            // Any code not listed in this switch is reported as OTHER_TYPE rather than failing.
            default:
                return OTHER_TYPE;
        }
    }
}
