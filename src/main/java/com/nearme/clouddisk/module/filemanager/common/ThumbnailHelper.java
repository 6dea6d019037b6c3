/*
 * Chooses the list icon for a file type, reads a photo's EXIF rotation, finds a file's MIME type
 * and rotates bitmaps. getClassifyDrawable keeps one icon per type key in the static sImageCache
 * through soft references, so the system may drop them under memory pressure, and it rebuilds them
 * on demand. releaseImageCache empties that cache, and later lookups rebuild each icon.
 * getExifOrientation and rotatePicture fit together: the angle read from a file can be passed
 * straight in to turn its decoded bitmap upright.
 */
package com.nearme.clouddisk.module.filemanager.common;

import com.coloros.cloud.R;
import text.LogHelper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.SparseArray;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 说明： 缩略图操作类
 */
public class ThumbnailHelper {

    private static final String TAG = "ThumbnailHelper";


    /** 默认大图缩放尺寸 */
    private static final int DEFAULT_IMAGE_SIZE = 144;

    private static final float DEFAULT_ROUND_RADIUS = 33F;

    /**
     * Read from resources once, when the class is first initialised, so resources must be
     * reachable by then.
     */
    public static final int DEFAULT_ICON_RADIUS = ResourceUtil.getDimensionPixelOffset(R.dimen.file_thumbnail_icon_radius);


    /**
     * Keyed by the int type passed to getClassifyDrawable, so DOC_TYPE and DOCX_TYPE hold separate
     * entries even though they get the same icon; one map is shared by every caller.
     */
    private static SparseArray<SoftReference<Drawable>> sImageCache = new SparseArray();

    /**
     * Returns the cached icon for most types while its soft reference still holds it, and builds
     * it from resources otherwise. For example, a first call with DOC_TYPE finds no entry, loads
     * ic_file_doc and hands it to LogHelper.putSoftReference with the cache and key; a later call
     * finds the entry and returns the same instance.
     */
    public static Drawable getClassifyDrawable(int type) {
        Drawable drawable = null;
        SoftReference<Drawable> tmp = sImageCache.get(type);
        boolean needCreateDrawable = true;
        // 加密文件夹只有当返回值是true 才去重新生成。
        if (type == FileType.GLB_TYPE && AppProtectedUtils.sIsGallery3dProtected) {
            needCreateDrawable = true;
        } else if (type == FileType.IMAGE_TYPE) {
            // Image icons skip the cache lookup, so every call builds a new drawable.
            needCreateDrawable = true;
        } else if (null != tmp) {
            needCreateDrawable = false;
            drawable = tmp.get();
        }
        // 缓存中的图片已被回收时也需要重新生成
        if (needCreateDrawable || drawable == null) {
            // Each case passes the new drawable, the cache and the type key to
            // LogHelper.putSoftReference; any type with no case here gets ic_file_other.
            switch (type) {

                case FileType.DOC_TYPE:
                case FileType.DOCX_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_doc);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.PPT_TYPE:
                case FileType.PPTX_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_ppt);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.XLS_TYPE:
                case FileType.XLSX_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_excel);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.PDF_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_pdf);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.APPLICATION_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_apk);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.HTML_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_html);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.COMPRESSED_TYPE:
                case FileType.ZIP_TYPE:
                case FileType.RAR_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_compress);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.IMAGE_TYPE:
                case FileType.GLB_TYPE:
                case FileType.VIDEO_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_media);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.TORRENT_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_special);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.VMSG_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_sms);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.THEME_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_theme);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.CSV_TYPE:
                case FileType.VCF_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_vcard);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.ICS_TYPE:
                case FileType.VCS_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_calendar);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.AUDIO_TYPE:
                case FileType.WAV_TYPE:
                case FileType.AMR_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_audio);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.UMD_TYPE:
                case FileType.EBK_TYPE:
                case FileType.CHM_TYPE:
                case FileType.EPUB_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_ebook);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.TXT_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_txt);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.LRC_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_lrc);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                case FileType.DIRECTORY_TYPE:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_folder);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
                default:
                    drawable = ResourceUtil.getDrawable(R.drawable.ic_file_other);
                    LogHelper.putSoftReference(drawable, sImageCache, type);
                    break;
            }
        }
        return drawable;
    }

    /**
     * 获取图片旋转角度
     *
     * @param path 图片全路径名
     * @return 图片旋转角度
     */
    public static int getExifOrientation(String path) {
        // Stays 0 when the file can't be read, the tag is missing, or the orientation is normal,
        // flipped or transposed; only the three pure rotations give a nonzero angle.
        int orientation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException ex) {
            LogHelper.logError("cannot read exif", ex, TAG);
        }
        if (exif != null) {
            // -1 is the default when the file has no orientation tag, so the switch is skipped.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (exifOrientation != -1) {
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;

                    default:
                        break;
                }
            }
        }

        return orientation;
    }

    /**
     * 根据文件路径获取mime type
     *
     * @param path 文件路径
     * @return mimetype
     */
    public static String getMimeType(String path) {
        if (path != null) {
            File f = new File(path);

            if (f.exists() && !f.isDirectory()) {
                final int type = TypeHelper.getTypeByPath(path);
                final String mimetype = TypeHelper.getMimeType(type);
                return mimetype;
            }else{
                return null;
            }
        }
        return null;
    }

    public static void releaseImageCache() {
        if (sImageCache != null) {
            sImageCache.clear();
        }
    }

    /**
     * Returns null when orientationDegrees is 0 or tmpBitmap is null, not the input bitmap, so
     * callers must handle null. When a rotated copy is made, the input is recycled and must not be
     * used again.
     */
    public static Bitmap rotatePicture(Bitmap tmpBitmap, int orientationDegrees) {
        LogHelper.logValue("rotatePicture, degree = ", orientationDegrees, TAG);
        Bitmap newBitmap = null;
        if ((orientationDegrees != 0) && (tmpBitmap != null)) {
            Matrix m = new Matrix();
            m.postRotate(orientationDegrees);
            try {
                // The final true applies filtering while the matrix rotates the whole bitmap; a 90
                // degree turn of a 400x300 bitmap gives 300x400.
                newBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), m, true);
            } catch (OutOfMemoryError ex) {
                LogUtil2.debug(TAG, "rotatePicture OutOfMemoryError!! ");
                newBitmap = null;
            }

            // When memory runs out, the input bitmap is returned as it stands, so the caller still
            // gets an image, just not rotated.
            if (newBitmap == null) {
                newBitmap = tmpBitmap;
            }

            // The input is recycled only when a separate bitmap came back, so the returned bitmap
            // is never recycled here.
            if (tmpBitmap != newBitmap) {
                tmpBitmap.recycle();
            }
        }
        return newBitmap;
    }
}
