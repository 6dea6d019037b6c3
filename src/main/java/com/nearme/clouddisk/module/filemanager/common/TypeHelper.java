/*
 * Classifies files into the int constants of FileType and turns those constants or paths into MIME
 * strings. A path is first looked up by its lowercase dotted extension in EXT_TYPE; when nothing
 * matches, MediaFile decides between audio, image and video. getTypeFromDrm can then replace
 * DRM_TYPE with a media type for files on internal storage, using the original MIME type that
 * DrmManagerClient reports. Two type-to-MIME switches return different strings: getMimeType(int)
 * gives coarse wildcards and getMimeTypes gives specific types. getMimeTypeFromMimeTypeMap works
 * from the extension alone, checking a small supplement map before the platform MimeTypeMap.
 */
package com.nearme.clouddisk.module.filemanager.common;

import android.content.Context;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import common.util.file.name.ExtensionHelper;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.manager.reflect.ReflectionCache;
import com.nearme.clouddisk.util.CloudDiskUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 说明： 文件类型的工具类，文件类型种类定义类似{@link FileType}
 */
public class TypeHelper implements FileType {

    private static final String TAG = "TypeHelper";

    /**
     * Every extension here is mapped to COMPRESSED_TYPE, so ".rar" and ".zip" never give RAR_TYPE
     * or ZIP_TYPE.
     */
    private static final String[] CATEGORY_COMPRESS = {".rar", ".zip", ".ozip", ".jar"};

    /**
     * Keys are lowercase and start with a dot. It is filled once during class initialisation and
     * only read afterwards.
     */
    private static final Map<String, Integer> EXT_TYPE = new HashMap<String, Integer>();

    static {
        // DOC,DOCX等文档文件类型
        EXT_TYPE.put(".doc", DOC_TYPE);
        EXT_TYPE.put(".html", HTML_TYPE);
        EXT_TYPE.put(".htm", HTML_TYPE);
        EXT_TYPE.put(".epub", EPUB_TYPE);
        EXT_TYPE.put(".lrc", LRC_TYPE);
        EXT_TYPE.put(".csv", CSV_TYPE);
        EXT_TYPE.put(".vcf", VCF_TYPE);
        EXT_TYPE.put(".ics", ICS_TYPE);
        EXT_TYPE.put(".vcs", VCS_TYPE);
        EXT_TYPE.put(".apk", APPLICATION_TYPE);
        EXT_TYPE.put(".theme", THEME_TYPE);
        EXT_TYPE.put(".db", DB_TYPE);
        EXT_TYPE.put(".dat", DAT_TYPE);
        EXT_TYPE.put(".docx", DOCX_TYPE);
        EXT_TYPE.put(".xls", XLS_TYPE);
        EXT_TYPE.put(".xlsx", XLSX_TYPE);
        EXT_TYPE.put(".ppt", PPT_TYPE);
        EXT_TYPE.put(".pptx", PPTX_TYPE);
        EXT_TYPE.put(".pdf", PDF_TYPE);
        EXT_TYPE.put(".txt", TXT_TYPE);
        EXT_TYPE.put(".wav", WAV_TYPE);
        EXT_TYPE.put(".amr", AMR_TYPE);
        EXT_TYPE.put(".vmsg", VMSG_TYPE);
        EXT_TYPE.put(".torrent", TORRENT_TYPE);
        EXT_TYPE.put(".chm", CHM_TYPE);
        for (String type : CATEGORY_COMPRESS) {
            EXT_TYPE.put(type, COMPRESSED_TYPE);
        }
        EXT_TYPE.put(".glb", GLB_TYPE);
        String[] arrfl = new String[]{".ebk2", ".ebk3"};
        for (String type : arrfl) {
            EXT_TYPE.put(type, EBK_TYPE);
        }

        // DRM文件
        if (CloudDiskUtil.getDrmSupport()) {
            // Entries are added only if getDrmSupport returns true while the class initialises;
            // otherwise these extensions fall through to MediaFile.
            String[] arr = new String[]{".fl", ".dm", ".dcf"};

            for (String type : arr) {
                EXT_TYPE.put(type, DRM_TYPE);
            }
        }
    }

    /**
     * Keys have no leading dot. The map is checked before the platform MimeTypeMap, so its entries
     * take precedence over platform answers for the same extension.
     */
    private static final Map<String, String> MIME_TYPE_MAP_PLUS = new HashMap<String, String>();

    static {
        MIME_TYPE_MAP_PLUS.put("7z", "application/x-7z-compressed");
        MIME_TYPE_MAP_PLUS.put("ogg", "audio/ogg");
        MIME_TYPE_MAP_PLUS.put("jar", "application/java-archive");
        MIME_TYPE_MAP_PLUS.put("ape", "audio/ape");
        // A sentinel value that makes getMimeTypeFromMimeTypeMap return null for ".rm" instead of
        // asking the platform.
        MIME_TYPE_MAP_PLUS.put("rm", "invalid_mime_type");
    }

    private static final String INVALID_MIME_TYPE = "invalid_mime_type";

    /**
     * 根据文件路径获得媒体文件drm的MimeType类型 如果返回 null 则不做文件类型转换
     *
     * @param context
     * @param path 文件路径
     * @return mimeType
     */
    public static String getDrmMimeType(Context context, String path) {
        // A new client is opened on every call and closed in finally, even after an exception. The
        // result stays null when the client can't handle the path or throws.
        DrmManagerClient client = new DrmManagerClient(context);
        String mime = null;
        try {
            if (client.canHandle(path, null)) {
                mime = client.getOriginalMimeType(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            client.close();
        }
        return mime;
    }

    private static int getFileType(Object object) {
        int fileType = 0;
        try {
            Field fileTypeField;

            fileTypeField = ReflectionCache.build().getField(object.getClass(), "fileType");
            fileType = ((Integer) fileTypeField.get(object)).intValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileType;
    }

    private static Object getMediaFileTypeObject(String path) {
        Object object = null;
        try {
            Class<?> mediaFileClass = ReflectionCache.build().forName("android.media.MediaFile", true);
            Method method = ReflectionCache.build().getMethod(mediaFileClass, "getFileType", new Class[]{String.class});
            object = method.invoke(null, new Object[]{path});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    /**
     * 获取文件的媒体类型：音频为8，图片为4，视频为16。</p>
     * 不是这三种情况，则返回MediaFile中的类型，无法识别时返回1。
     *
     * @param path
     * @return type
     */
    public static int getMediaType(String path) {
        // Returns UNKNOWN_TYPE when the path is empty or MediaFile gives no type. Audio, image and
        // video types are turned into AUDIO_TYPE, IMAGE_TYPE and VIDEO_TYPE. Any other MediaFile
        // type number is returned unchanged.
        int type = UNKNOWN_TYPE;
        if (TextUtils.isEmpty(path)) {
            return type;
        }

        MediaFile.MediaFileType mFileType = MediaFile.getFileType(path);
        if (mFileType == null) {
            return type;
        } else {
            type = mFileType.fileType;
        }
        if (MediaFile.isAudioFileType(type)) {
            type = AUDIO_TYPE;
        } else if (MediaFile.isImageFileType(type)) {
            type = IMAGE_TYPE;
        } else if (MediaFile.isVideoFileType(type)) {
            type = VIDEO_TYPE;
        }
        return type;
    }

    /**
     * 获取MIME类型
     *
     * @param path 文件的路径
     * @return mime type
     */
    public static String getMimeType(String path) {
        final int type = getTypeByPath(path);
        final String mimetype = getMimeTypes(type);
        return mimetype;
    }

    /**
     * For example, "a.7Z" gives "7z" and then "application/x-7z-compressed", and "b.rm" gives
     * null. "c.png" is not in the supplement map, so the platform MimeTypeMap decides.
     */
    public static String getMimeTypeFromMimeTypeMap(String path) {
        if (path == null) {
            return null;
        }
        String extension = ExtensionHelper.getExtension(path);

        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase(Locale.US);
        }
        String mimeType = MIME_TYPE_MAP_PLUS.get(extension);
        if (TextUtils.equals(mimeType, INVALID_MIME_TYPE)) {
            return null;
        }
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * 根据文件的扩展名获取文件类型
     *
     * @param ext
     * @return 文件的类型
     */
    public static int getTypeByExt(String ext) {
        // ext must be non-null and include the dot; a null ext throws NullPointerException.
        // Locale.US keeps lowercasing the same on every device locale. For example, ".PDF" gives
        // PDF_TYPE and ".mp3" gives UNKNOWN_TYPE.
        Integer type = EXT_TYPE.get(ext.toLowerCase(Locale.US));
        if (type == null) {
            return UNKNOWN_TYPE;
        }
        return type.intValue();
    }

    /**
     * 根据文件路径或者获取文件的类型
     *
     * @param path 文件的路径
     * @return 文件的类型
     */
    public static int getTypeByPath(String path) {
        int type = UNKNOWN_TYPE;
        if (path == null) {
            return type;
        }

        // A path with no extension stays UNKNOWN_TYPE and is not checked as media.
        String extension = ExtensionHelper.getExtension(path);
        if (!TextUtils.isEmpty(extension)) {
            // The dot is added here because EXT_TYPE keys carry one. "/x/song.mp3" gives ".mp3",
            // which has no entry, so getMediaType decides.
            type = getTypeByExt("." + extension);
            if (type == UNKNOWN_TYPE) { // 可能为音频或者视频或者图片
                type = getMediaType(path);
            }
        }

        return type;
    }

    /**
     * 内置存储中的DRM文件根据其原始MIME类型返回图片、视频或音频类型，否则返回原类型
     *
     * @param type
     * @return file type
     */
    public static int getTypeFromDrm(Context context, int type, String path) {
        // Returns type unchanged when either path is empty, when type is not DRM_TYPE, or when
        // path does not start with the internal storage root; the root is matched as a plain
        // string prefix.
        String rootPath = OppoEnvironment.getInternalSdPath(context);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(rootPath)) {
            return type;
        }
        if (type == DRM_TYPE && path.startsWith(rootPath)) {
            String mineType = getDrmMimeType(context, path);
            LogUtil2.debug(TAG, "getTypeFromDrm mineType = " + mineType);
            if (!TextUtils.isEmpty(mineType)) {
                // Only the top-level MIME type counts: "video/mp4" gives VIDEO_TYPE, and any other
                // MIME type keeps DRM_TYPE.
                if (mineType.startsWith("image/")) {
                    return IMAGE_TYPE;
                } else if (mineType.startsWith("video/")) {
                    return VIDEO_TYPE;
                } else if (mineType.startsWith("audio/")) {
                    return AUDIO_TYPE;
                }
            }
        }
        return type;
    }

    public static boolean isMediaType(FileWrapper fileInfo) {
        // Only an UNKNOWN_TYPE entry is reclassified from its path; any other stored type is
        // trusted as it is.
        int type = fileInfo.getType();
        if (type == UNKNOWN_TYPE) {
            // 判断文件是否是媒体文件
            type = getMediaType(fileInfo.getAbsolutePath());
        }
        return isMediaType(type);
    }

    /**
     * 设置播放文件的Intent
     *
     * @param intent
     * @param uri
     * @param filePath
     * @param query
     */
    public static void processIntent(Intent intent, Uri uri, String filePath, String query) {
        // The MIME type found from the file's extension takes priority. query is the fallback type
        // when no mapping exists, when uri is null or when filePath is empty.
        if (uri != null && !TextUtils.isEmpty(filePath)) {
            String extension = ExtensionHelper.getExtension(filePath);

            // 找不到扩展名对应的类型时使用传入的默认类型
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if (TextUtils.isEmpty(mimeType)) {
                intent.setDataAndType(uri, query);
            } else {
                LogUtil2.debug(TAG, "processIntent mimetype = " + mimeType);
                intent.setDataAndType(uri, mimeType);
            }
        } else {
            intent.setDataAndType(uri, query);
        }
    }

    /**
     * 通过反射调用MediaFile中的类型判断方法
     *
     * @param isVideoFileTypeName
     * @param fileType
     * @return
     */
    private static boolean runTypeJudgeMethod(String isVideoFileTypeName, int fileType) {
        boolean booleanob = false;
        try {

            Class<?> mediaFileClass = ReflectionCache.build().forName("android.media.MediaFile", true);
            Method method = ReflectionCache.build().getMethod(mediaFileClass, isVideoFileTypeName,
                    new Class[]{Integer.TYPE});
            Object object = method.invoke(null, new Object[]{fileType});
            booleanob = ((Boolean) object).booleanValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return booleanob;
    }

    /**
     * 根据文件的类型获取媒体文件MIME类型
     *
     * @param type
     * @return mime type
     */
    public static String getMimeType(int type) {
        String mime = null;
        switch (type) {
            case HTML_TYPE:
            case TXT_TYPE:
            case LRC_TYPE:
            case DOC_TYPE:
            case EPUB_TYPE:
            case DOCX_TYPE:
            case XLS_TYPE:
            case XLSX_TYPE:
            case PPT_TYPE:
            case PPTX_TYPE:
            case PDF_TYPE:
                mime = "text/*";
                break;
            case AUDIO_TYPE:
            case WAV_TYPE:
            case AMR_TYPE:
                mime = "audio/*";
                break;
            case VIDEO_TYPE:
                mime = "video/*";
                break;
            case APPLICATION_TYPE:
                mime = "application/vnd.android.package-archive";
                break;
            case GLB_TYPE:
                mime = "model/gltf-binary";
                break;
            case IMAGE_TYPE:
                mime = "image/*";
                break;
            default:
                break;
        }
        return mime;
    }

    /**
     * 根据文件的类型获取MIME类型
     *
     * @param type
     * @return mime type
     */
    public static String getMimeTypes(int type) {
        // Gives specific MIME types, unlike getMimeType(int); for example, PDF_TYPE gives
        // "application/pdf". Every type without a case returns null.
        switch (type) {
            case VIDEO_TYPE: {
                return "video/*";
            }

            case IMAGE_TYPE: {
                return "image/*";
            }

            case LRC_TYPE:
            case EPUB_TYPE:
                return "text/txt";

            case EBK_TYPE:
            case CHM_TYPE:
                return "text/plain";

            case APPLICATION_TYPE:
                return "application/vnd.android.package-archive";

            case VCF_TYPE:
                return "text/x-vcard";

            case AUDIO_TYPE:
            case WAV_TYPE:
            case AMR_TYPE:
                return "audio/*";

            case TXT_TYPE:
                return "text/plain";

            case DOC_TYPE:
            case DOCX_TYPE:
                return "application/vnd.ms-word";

            case XLS_TYPE:
            case XLSX_TYPE:
                return "application/vnd.ms-excel";

            case PPT_TYPE:
            case PPTX_TYPE:
                return "application/vnd.ms-powerpoint";

            case PDF_TYPE:
                return "application/pdf";

            case GLB_TYPE:
                return "model/gltf-binary";

            case HTML_TYPE:
                return "text/html";

            default:
                break;
        }
        return null;
    }

    /**
     * 根据文件的媒体类型判断是否为媒体文件
     *
     * @param type
     * @return true:媒体文件
     */
    public static boolean isMediaType(int type) {
        // Only the three collapsed media constants count, so a raw MediaFile type number left by
        // getMediaType is not treated as media.
        return (type == AUDIO_TYPE || type == VIDEO_TYPE || type == IMAGE_TYPE);
    }

}
