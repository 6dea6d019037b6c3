package com.nearme.clouddisk.module.filemanager.common;

/**
 * Most values are single bits, but those below 0x10 are small codes and DRM_TYPE equals RAR_TYPE |
 * ZIP_TYPE. Compare types with ==, not as masks.
 */
public interface FileType {

    int VCS_TYPE = 0X4000;
    int ICS_TYPE = 0X2000;
    int VCF_TYPE = 0X1000;
    int CSV_TYPE = 0X800;
    int LRC_TYPE = 0X400;
    int TXT_TYPE = 0X200;
    int HTML_TYPE = 0X100;
    int COMPRESSED_TYPE = 0x80;
    int APPLICATION_TYPE = 0X40;
    int THEME_TYPE = 0X20;
    int AUDIO_TYPE = 0X8;
    int GLB_TYPE = 0X9;
    int VMSG_TYPE = 0X7;
    int CHM_TYPE = 0X6;
    int EBK_TYPE = 0X5;
    int IMAGE_TYPE = 0X4;
    int DIRECTORY_TYPE = 0X2;
    int UMD_TYPE = 0X3;
    int UNKNOWN_TYPE = 0X0001;
    /**
     * As an int this is Integer.MIN_VALUE, so it is negative.
     */
    int TORRENT_TYPE = 0x80000000;

    /** The file type is DRM */
    int DRM_TYPE = 0x60000000;

    /** The file type is video */
    int VIDEO_TYPE = 0x00000010;

    /** The file type is RAR */
    int RAR_TYPE = 0x40000000;

    /** The file type is ZIP */
    int ZIP_TYPE = 0x20000000;

    /** The file type is WMA audio. */
    int WMA_TYPE = 0x10000;

    /** The file type is SQLite3 DB. */
    int DB_TYPE = 0x00020000;

    /** The file type is DOC */
    int DOC_TYPE = 0x8000;

    /** The file type is DAT */
    int DAT_TYPE = 0x00040000;

    /** The file type is EPUB */
    int EPUB_TYPE = 0x00080000;

    /** The file type is Office 2007 DOCx */
    int DOCX_TYPE = 0x00100000;

    /** The file type is Office 2007 XLSx */
    int XLSX_TYPE = 0x00400000;

    /** The file type is MS-EXCEL XLS */
    int XLS_TYPE = 0x00200000;

    /** The file type is presentation PPT */
    int PPT_TYPE = 0x00800000;

    /** The file type is presentation PPTX */
    int PPTX_TYPE = 0x01000000;

    int PDF_TYPE = 0x02000000;

    /** The file type is AMR audio. */
    int AMR_TYPE = 0x08000000;

    /** The file type is WAV audio. */
    int WAV_TYPE = 0x04000000;
}
