/*
 * Static helpers for a file browser: Android version checks, process-wide flags that callers set
 * (extended-ROM mode, SD card support, encryption support, a shared list of source paths), storage
 * space queries through StatFs, package-manager checks, and a group of openFile overloads that all
 * lead into one method. That method works out a file's type from its path, its media type, an
 * optional importer override and DRM state. It gets a URI through getFileUri and fills a view or
 * custom intent for that type, with getOtherFileIntent handling documents. It then starts the
 * activity, or falls back to an unknown-file handler or dialog. move and copy relocate files and
 * ask the media scanner to index the result.
 */
package com.nearme.clouddisk.module.filemanager.common;

import com.coloros.cloud.R;
import text.LogHelper;

import common.util.file.name.ExtensionHelper;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.module.filemanager.provider.MyFileProvider;
import com.nearme.clouddisk.module.filemanager.sort.SortModeUtils;
import com.nearme.clouddisk.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {
    /**
     * Caller-context codes for openFile's fromType, each choosing which saved sort mode is read
     * for the image viewer; codes 3 and 4 are rewritten to IMAGE_BROWSER_SORT before being sent.
     */
    public static final int IMAGE_CATEGORY_SORT = 1;
    public static final int IMAGE_BROWSER_SORT = 2;
    public static final int IMAGE_PARTICULAR_CATEGORY_SORT = 3;
    public static final int IMAGE_CATEGORY_RECORD_SORT = 4;
    private static final String TAG = "FileUtils";
    /**
     * System feature names checked through PackageManager.hasSystemFeature.
     */
    private static final String IS_OPPO_MULTIAPP_SUPPORT = "oppo.multiapp.support";
    private static final String IS_SUPPORT_UBIFOUCUS_STRING = "oppo.ubifocus.support";

    /**
     * Extra key that carries isFromSafe; openFile puts it on every intent it builds.
     */
    public static final String OPEN_FLAG = "oppo_filemanager_openflag";
    /**
     * Extras sent to the image viewer only for codes 3 and 4: the directory name list and the
     * file's absolute path.
     */
    private static final String KEY_FILE_MANAGER_LIST_PATH = "file-manager-list-path";
    private static final String KEY_FILE_MANAGER_LOCAL_PATH = "file-manager-local-path";

    /**
     * Extras naming the package and title the opened app shows for navigating back; openFile sets
     * only the package and the title id, and only for images.
     */
    public static final String NAVIGATE_UP_PACKAGE = "navigate_parent_package";
    public static final String NAVIGATE_UP_TITLE_ID = "navigate_title_id";
    public static final String NAVIGATE_UP_TITLE_TEXT = "navigate_title_text";
    /**
     * getSourcePath hands out this same list, not a copy, and releaseSourcePath sets it to null,
     * so readers may see null until setSourcePath runs again.
     */
    private static ArrayList<String> sSourcePath = new ArrayList<String>();
    private static boolean sSdcardNotSupport;

    /**
     * Starts as true and changes only through setSupportEncrypt.
     */
    private static boolean sIsSupportEncrypt = true;
    /**
     * When true, getFileUri prefers FileProvider URIs except for image, glb and video files, image
     * intents go through TypeHelper.processIntent, and unknown files may fall back to a MIME type
     * from the system map.
     */
    private static boolean sIsExpROM;
    /**
     * API level compared with SDK_INT in getFileType.
     */
    public static final int ANDROID_VERSION_Q = 29;

    /**
     * True on API 28 and above, since it is strictly greater than O_MR1 (27); getFileProviderUri
     * and APK opening use it to switch from file URIs to content URIs.
     */
    public static boolean isNeededSdk28() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    }

    /**
     * True on API 27 and above; chooses which theme preview action string getOtherFileIntent uses.
     */
    public static boolean isNeededSdk27() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static boolean isNeededSdk25() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isNeededSdk24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void setIsExpROM(boolean isSupport) {
        sIsExpROM = isSupport;
    }

    public static boolean isExpROM() {
        return sIsExpROM;
    }

    public static void setSdcardNotSupport(boolean support) {
        sSdcardNotSupport = support;
    }

    public static boolean isSdcardNotSupport() {
        return sSdcardNotSupport;
    }

    /**
     * check whether the internal storage is mounted
     */
    public static boolean isStorageMounted(Context mContext) {
        // Only internal storage is checked, so a device with just an external card mounted still
        // gets false.
        if (OppoEnvironment.isInternalSdMounted(mContext)) {
            return true;
        }
        return false;
    }

    public static boolean isSupportUbifocus(Context context) {
        return context.getPackageManager().hasSystemFeature(IS_SUPPORT_UBIFOUCUS_STRING);
    }

    /**
     * check whether multi-app is supported
     */
    public static boolean isMultiappSupport(Context context) {

        // A null context gives false instead of throwing.
        if (context == null) {
            return false;
        }

        return context.getPackageManager().hasSystemFeature(IS_OPPO_MULTIAPP_SUPPORT);
    }

    /**
     * set source path
     */
    public static void setSourcePath(ArrayList<String> paths) {
        // Null or empty input is ignored and the earlier paths stay; the list is recreated if
        // releaseSourcePath set it to null.
        if (paths != null && paths.size() > 0) {
            if (sSourcePath == null) {
                sSourcePath = new ArrayList<String>();
            }
            // Entries are copied into the stored list, so later changes to the caller's list do
            // not reach it.
            sSourcePath.clear();
            sSourcePath.addAll(paths);
        }
    }

    /**
     * @return sSourcePath
     */
    public static ArrayList<String> getSourcePath() {
        return sSourcePath;
    }

    /**
     * @return long if size equales 0,it means there's no more space available.
     */
    public static long getFileSystemNowAvailableSize(Context context) {
        // Adds the free bytes of internal and external storage, each only if mounted; with 2 GB
        // free internally and 1 GB on the card the result is 3 GB, and with neither mounted it is
        // 0.
        long size = 0;
        if (OppoEnvironment.isInternalSdMounted(context)) {
            size += getStorageAvailableSize(OppoEnvironment.getInternalSdPath(context));
        }
        if (OppoEnvironment.isExternalSdMounted(context)) {
            size += getStorageAvailableSize(OppoEnvironment.getExternalSdPath(context));
        }
        return size;
    }

    /**
     * Free bytes at path, found as available blocks times block size; 4096-byte blocks with 1000
     * free give 4,096,000. A StatFs failure, such as a missing path, is logged and leaves the
     * count at 0, so 0 is returned instead of an exception.
     */
    public static long getStorageAvailableSize(String path) {
        long blockSize = 0;
        long blockCount = 0;
        long size = 0;
        try {
            StatFs stat = new StatFs(path);
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getAvailableBlocksLong();
            LogUtil2.verbose(TAG, "getStorageAvailableSize blockSize = " + blockSize + " ,blockCount = " + blockCount);
        } catch (Exception e) {
            LogUtil2.warn(TAG, "getStorageAvailableSize exception catch");
            e.printStackTrace();
        }
        // Done outside the try, so a failure partway through still multiplies by a zero count and
        // yields 0.
        size = blockCount * blockSize;
        return size;
    }

    /**
     * Same approach as getStorageAvailableSize but counts all blocks, giving capacity instead of
     * free space; failures also give 0.
     */
    public static long getStorageTotalSize(String path) {
        long blockSize = 0;
        long blockCount = 0;
        long size = 0;
        try {
            StatFs stat = new StatFs(path);
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
        } catch (Exception e) {
            LogUtil2.warn(TAG, "getStorageTotalSize exception catch");
            e.printStackTrace();
        }
        size = blockCount * blockSize;
        return size;
    }

    /**
     * Asks the media scanner to index a file asynchronously, but only when TypeHelper recognises a
     * media type; other files are skipped. It takes the app context from AppComponentImpl, so
     * callers need no context, and the callback only logs the path and the URI that was assigned.
     */
    private static void scanMediaFile(final File newFile) {
        int fileType = TypeHelper.getMediaType(newFile.getPath());
        if (FileType.UNKNOWN_TYPE == fileType) {
            return;
        }
        Context context = AppComponentImpl.getInstance().getContext();
        MediaScannerConnection.scanFile(context, new String[]{newFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                LogUtil2.info(TAG, "Scanned " + path + ":");
                LogUtil2.info(TAG, "-> uri=" + uri);
            }
        });
    }

    /**
     * Returns false when the archive has an empty package name or its package is already known to
     * the package manager, with GET_UNINSTALLED_PACKAGES also matching packages that are
     * uninstalled but still recorded. Returns true when that lookup throws NameNotFoundException,
     * when the archive cannot be parsed, or when ctx is null.
     */
    public static boolean checkApkInstall(Context ctx, String apkFilePath) {
        if (ctx == null) {
            return true;
        }
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageArchiveInfo(apkFilePath,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                final String packageName = info.packageName;
                LogUtil2.verbose("checkApkInstall", "packageName =" + packageName);
                if (TextUtils.isEmpty(packageName)) {
                    return false;
                }
                // Called only for its exception: reaching the next line means the package was
                // found.
                pm.getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return true;
    }

    /**
     * True unless the enabled setting is exactly COMPONENT_ENABLED_STATE_DISABLED, so default,
     * enabled and other disabled states count as enabled. An unknown package makes
     * getApplicationEnabledSetting throw; that exception, like any other here, is logged and gives
     * false.
     */
    public static boolean checkAppStateEnable(Context context, String strAppPkgName) {
        try {
            final PackageManager pm = context.getPackageManager();
            final int nState = pm.getApplicationEnabledSetting(strAppPkgName);
            LogUtil2.debug(TAG, "checkAppStateEnable state = " + nState);
            if (nState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogHelper.logException(e, LogHelper.newBuilder("checkAppStateEnable error e = "), TAG);
            return false;
        }
    }


    /**
     * Simplest entry: no list, no lock, no importer override (-1) and not from safe; through the
     * next overload the image sort code becomes IMAGE_BROWSER_SORT.
     */
    public static boolean openFile(Context context, FileWrapper file) {

        return openFile(context, file, null, false, false, -1, false);
    }

    /**
     * Fixes fromType to IMAGE_BROWSER_SORT and passes no directory names.
     */
    public static boolean openFile(Context context, FileWrapper file,
                                   ArrayList<FileWrapper> arrayList, boolean isStartImageBrowser,
                                   boolean isLockEnable, int typeFromImporter, boolean isFromSafe) {

        return openFile(context, file, null, arrayList, isStartImageBrowser, FileUtils.IMAGE_BROWSER_SORT, isLockEnable, typeFromImporter, isFromSafe);
    }

    /**
     * Leaves the importer type unset (-1), so the locked-mode type override never applies.
     */
    public static boolean openFile(Context context, FileWrapper file,
                                   ArrayList<FileWrapper> arrayList, boolean isStartImageBrowser,
                                   int fromType, boolean isLockEnable, boolean isFromSafe) {

        return openFile(context, file, null, arrayList, isStartImageBrowser, fromType, isLockEnable, -1, isFromSafe);
    }

    /**
     * Returns true only when startActivity succeeds. It returns false for a null file, a
     * directory, a missing file, a DRM file, an unrecognised type or a failed launch, and shows a
     * toast or unknown-file UI for most of those cases.
     */
    public static boolean openFile(Context context, FileWrapper file, ArrayList<String> dirNameList,
                                   ArrayList<FileWrapper> arrayList, boolean isStartImageBrowser,
                                   int fromType, boolean isLockEnable, int typeFromImporter, boolean isFromSafe) {
        // A null file or a directory skips straight to the warning at the end and returns false.
        if (!(file == null || file.isDirectory())) {
            // check file is exists, process not exception.
            if (!file.exists()) {
                ToastUtils.showToast(context, context.getString(R.string.cd_toast_file_not_exist));
                return false;
            }
            // Read once up front because both the unknown-type branch and the launch-failure
            // handler use it to choose between the dialog and UnknownFileManager.
            boolean unKnownFilesSupport = context.getPackageManager().hasSystemFeature("oppo.filemanager.unknownfile.not.support");
            final String filePath = file.getPath();
            Intent intent = new Intent();
            intent.putExtra(OPEN_FLAG, isFromSafe);
            // The type is resolved in order, with later steps winning: path-based type, then media
            // type if still unknown, then the importer type when locked and provided, then the DRM
            // check. For example, an unknown path type with media type VIDEO stays VIDEO unless
            // lock mode supplies a different typeFromImporter.
            int tempType = TypeHelper.getTypeByPath(filePath);

            if (tempType == FileType.UNKNOWN_TYPE) {
                tempType = TypeHelper.getMediaType(filePath);
            }

            if (isLockEnable && typeFromImporter != -1) {
                tempType = typeFromImporter;
            }
            tempType = TypeHelper.getTypeFromDrm(context, tempType, filePath);

            // Built before the switch so every branch, including the unknown-file dialog, uses the
            // same URI; getFileUri also adds read and write grant flags to the intent.
            Uri uri = getFileUri(context, file, intent, tempType);
            LogUtil2.debug(TAG, "openFlag = " + isFromSafe + ",type = " + tempType);

            switch (tempType) {
                case FileType.IMAGE_TYPE:
                case FileType.GLB_TYPE:
                    LogUtil2.verbose(TAG, "fromType = " + fromType);
                    // Stays 0 when fromType matches none of the four codes, and that 0 is sent as
                    // the order extra.
                    int mode = 0;
                    String localPath = file.getAbsolutePath();
                    if (fromType == IMAGE_CATEGORY_SORT) {
                        mode = SortModeUtils.getSharedSortMode(context, "category");
                    } else if (fromType == IMAGE_BROWSER_SORT) {
                        mode = SortModeUtils.getSharedSortMode(context, "browser");
                    } else if (fromType == IMAGE_PARTICULAR_CATEGORY_SORT || fromType == IMAGE_CATEGORY_RECORD_SORT) {
                        if (fromType == IMAGE_PARTICULAR_CATEGORY_SORT) {
                            mode = SortModeUtils.getParticularSortMode(context, "particular_category");
                        } else {
                            mode = SortModeUtils.getSharedSortMode(context, "category");
                        }
                        if (dirNameList != null) {
                            intent.putStringArrayListExtra(KEY_FILE_MANAGER_LIST_PATH, dirNameList);
                            LogUtil2.verbose(TAG, "dirNames = " + dirNameList.toString());
                        } else {
                            LogUtil2.verbose(TAG, "dirNames is null ");
                        }
                        intent.putExtra(KEY_FILE_MANAGER_LOCAL_PATH, localPath);
                        LogUtil2.verbose(TAG, "localPath = " + localPath);
                        fromType = IMAGE_BROWSER_SORT;
                    }
                    intent.putExtra("file-manager-type", fromType);
                    // Lock mode restricts the intent to one fixed viewer package instead of
                    // letting the system resolve it.
                    if (isLockEnable) {
                        intent.setPackage("com.coloros.gallery3d");
                    }
                    intent.putExtra("file-manager-order", mode);
                    LogUtil2.verbose(TAG, "fromType = " + fromType + "// mode = " + mode);
                    intent.setAction(Intent.ACTION_VIEW);
                    if (tempType == FileType.GLB_TYPE) {
                        intent.setDataAndType(uri, "model/gltf-binary");
                    } else {
                        if (FileUtils.isExpROM()) {
                            TypeHelper.processIntent(intent, uri, filePath, "image/*");
                        } else {
                            intent.setDataAndType(uri, "image/*");
                        }
                    }
                    intent.putExtra(NAVIGATE_UP_PACKAGE, "com.nearme.clouddisk");
                    intent.putExtra(NAVIGATE_UP_TITLE_ID, R.string.cd_back);
                    break;
                case FileType.AUDIO_TYPE://音频
                case FileType.WAV_TYPE:
                case FileType.AMR_TYPE:
                    //music播放一个音乐
                    LogUtil2.verbose(TAG, "listen one song");
                    // With the device feature present, a dedicated play action on a fixed package
                    // is used along with NEW_TASK; otherwise a plain ACTION_VIEW lets the system
                    // pick a player.
                    if (context.getPackageManager().hasSystemFeature("oppo.filemanager.music.play.support")) {
                        intent.setPackage("com.oppo.music");
                        intent.setAction("com.oppo.music.action_file_play");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                    // Lock mode pins that same package even on the plain ACTION_VIEW path.
                    if (isLockEnable) {
                        intent.setPackage("com.oppo.music");
                    }
                    intent.setDataAndType(uri, "audio/*");
                    break;
                case FileType.VIDEO_TYPE://视频
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    if (isLockEnable) {
                        intent.setPackage("com.coloros.video");
                    }
                    break;
                case FileType.UMD_TYPE:
                case FileType.EBK_TYPE:
                case FileType.CHM_TYPE:
                case FileType.TORRENT_TYPE:
                case FileType.THEME_TYPE:
                case FileType.APPLICATION_TYPE:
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
                    // Sets the action and MIME type on this same intent; the return value is the
                    // intent that was passed in, so it is not needed here.
                    getOtherFileIntent(context, tempType, filePath, uri, isFromSafe, intent);
                    break;
                default:
                    // A file that getTypeFromDrm left as DRM_TYPE only gets a toast and is never
                    // launched.
                    if (tempType == FileType.DRM_TYPE) {
                        ToastUtils.showToast(context, context.getString(R.string.cd_string_drm_unable_to_open));
                        return false;
                    }
                    // For unrecognised types the dialog is shown when the feature flag is set.
                    // Otherwise UnknownFileManager is tried first, and only if it returns false
                    // does the code try a system MIME type (extended ROM only) before showing the
                    // dialog.
                    if (unKnownFilesSupport) {
                        new UnknownFilesDialog().showUnknownFilesDialog(context, uri, isFromSafe);
                    } else if (!UnknownFileManager.startUnknownFiles(context, file)) {
                        if (sIsExpROM) {
                            // fall back to the mime type known to the system
                            String mimeType = TypeHelper.getMimeTypeFromMimeTypeMap(filePath);
                            if (!TextUtils.isEmpty(mimeType)) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, mimeType);
                                // This break leaves the switch, so only this case goes on to flag
                                // setup and startActivity instead of returning false.
                                break;
                            }
                        }
                        new UnknownFilesDialog().showUnknownFilesDialog(context, uri, isFromSafe);
                    }
                    // Reached after a dialog or a handoff to UnknownFileManager; no activity is
                    // launched from here.
                    return false;
            }
            // Lock mode adds NO_HISTORY and EXCLUDE_FROM_RECENTS so the opened viewer leaves no
            // back-stack or recents entry. In both modes, audio, image, video and glb skip
            // NEW_TASK here (audio may already have it from the play-feature branch), so opening
            // those types from a context that is not an Activity needs that flag from elsewhere.
            if (isLockEnable) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);//0x40000000
                if (tempType != FileType.AUDIO_TYPE && tempType != FileType.WAV_TYPE && tempType != FileType.AMR_TYPE
                        && tempType != FileType.IMAGE_TYPE && tempType != FileType.VIDEO_TYPE && tempType != FileType.GLB_TYPE) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);//0x00800000
            } else {
                if (tempType != FileType.AUDIO_TYPE && tempType != FileType.WAV_TYPE && tempType != FileType.AMR_TYPE
                        && tempType != FileType.IMAGE_TYPE && tempType != FileType.VIDEO_TYPE && tempType != FileType.GLB_TYPE) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            try {
                // CSV always goes through an untitled chooser, so the user picks the app each
                // time.
                if (tempType == FileType.CSV_TYPE) {
                    context.startActivity(Intent.createChooser(intent, null));
                } else {
                    context.startActivity(intent);
                }
                if (tempType == FileType.IMAGE_TYPE || tempType == FileType.GLB_TYPE) {
                    if (context instanceof Activity) {
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (unKnownFilesSupport) {
                    new UnknownFilesDialog().showUnknownFilesDialog(context, uri, isFromSafe);
                } else {
                    boolean value = UnknownFileManager.startUnknownFiles(context, file);
                    if (!value) {
                        new UnknownFilesDialog().showUnknownFilesDialog(context, uri, isFromSafe);
                    }
                }
                return false;
            }

        }
        LogUtil2.warn(TAG, "file == null or file is a directory");
        return false;
    }

    /**
     * Extended-ROM mode with a type other than image, glb or video tries FileProvider first and
     * falls back to MediaHelper; every other case tries MediaHelper first and falls back to
     * FileProvider. The grant flags are added whenever an intent is given, whichever URI is
     * returned.
     */
    public static Uri getFileUri(Context context, FileWrapper file, Intent intent, int type) {
        //补充相应的权限
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        Uri uri;
        if (FileUtils.isExpROM()
                && type != FileType.IMAGE_TYPE
                && type != FileType.GLB_TYPE
                && type != FileType.VIDEO_TYPE) {
            LogHelper.logValue("fileprovider uri is first", type, TAG);
            uri = getFileProviderUri(context, file, intent);
            if (uri == null) {
                uri = MediaHelper.getUri(context, file);
            }

        } else {
            LogUtil2.debug(TAG, "media uri is first" + type);
            // 构造一个Uri对象
            uri = MediaHelper.getUri(context, file);
            if (uri == null) {
                LogUtil2.debug(TAG, "media get uri is NULL");
                uri = getFileProviderUri(context, file, intent);
            }
        }
        return uri;
    }

    private static Uri getFileProviderUri(Context context, FileWrapper file, Intent intent) {
        Uri uri;
        if (FileUtils.isNeededSdk28()) {
            uri = MyFileProvider.getUriForFile(context, "com.nearme.clouddisk.fileprovider", file);
            if (uri == null) {
                LogUtil2.debug(TAG, "custom uri is null");
                uri = FileProvider.getUriForFile(context, "com.nearme.clouddisk", file);
            }

        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Fills the action and MIME type for each document type that openFile routes here, and returns
     * the same intent.
     */
    private static Intent getOtherFileIntent(Context context, int tempType, String filePath, Uri uri, boolean isFromSafe, Intent intent) {
        intent.putExtra(OPEN_FLAG, isFromSafe);
        switch (tempType) {
            case FileType.EBK_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/x-expandedbook");
                break;
            case FileType.CHM_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/x-chm");
                break;
            case FileType.TORRENT_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/x-bittorrent");
                break;
            case FileType.UMD_TYPE:
            case FileType.TXT_TYPE:
            case FileType.LRC_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/plain");
                break;
            // Theme preview uses a custom action with the path in an extra and no data URI; a
            // different action string is used below API 27.
            case FileType.THEME_TYPE:
                if (FileUtils.isNeededSdk27()) {
                    intent.setAction("oppo.intent.action.OPPO_PREVIEW_THEME");
                } else {
                    intent.setAction("android.intent.action.OPPO_PREVIEW_THEME");
                }
                intent.putExtra("oppo_preview_theme_path", filePath);
                break;
            // On API 28 and above the URI passed in is replaced with a FileProvider content URI
            // built from the raw path, and grant flags are added again; below 28 the URI from
            // getFileUri is used unchanged.
            case FileType.APPLICATION_TYPE:
                if (FileUtils.isNeededSdk28()) {
                    uri = FileProvider.getUriForFile(context, "com.nearme.clouddisk", new File(filePath));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                break;
            case FileType.HTML_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/html");
                break;
            // CSV, VCF and calendar types also put the raw path string, not a URI, in
            // EXTRA_STREAM.
            case FileType.CSV_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/comma-separated-values");
                intent.putExtra(Intent.EXTRA_STREAM, filePath);
                break;
            case FileType.VCF_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                // Intent.setType clears any data, so no URI is attached for VCF and the receiver
                // gets only the path in EXTRA_STREAM.
                intent.setType("text/x-vcard");
                intent.putExtra(Intent.EXTRA_STREAM, filePath);
                break;
            case FileType.ICS_TYPE:
            case FileType.VCS_TYPE:
                LogUtil2.warn(TAG, "VCS_TYPE");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/calendar");
                intent.putExtra(Intent.EXTRA_STREAM, filePath);
                break;
            case FileType.DOC_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/msword");
                break;
            case FileType.EPUB_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/epub+zip");
                break;
            case FileType.DOCX_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                break;
            case FileType.XLS_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                break;
            case FileType.XLSX_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                break;
            case FileType.PPT_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                break;
            case FileType.PPTX_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                break;
            case FileType.PDF_TYPE:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                break;
            default:
                break;
        }
        return intent;
    }

    /**
     * move the file from source to target
     */
    public static void move(String source, String targetFile) throws IOException {
        File from = new File(source);
        File to = new File(targetFile);
        int start = 0;
        // The parent directory is taken as the text before the last '/', so "/sdcard/a/b.txt"
        // gives "/sdcard/a"; the mkdirs result is ignored and a real failure shows up in the
        // rename or copy.
        int end = targetFile.lastIndexOf("/");
        String savePath = targetFile.substring(start, end);
        LogUtil2.debug(TAG, "savePath=" + savePath);
        File file = new File(savePath);
        file.mkdirs();
        boolean isSuccess = from.renameTo(to);
        if (isSuccess) {
            // After a rename, the destination is scanned into the media store.
            scanMediaFile(to);
            return;
        }
        // copy to destination, then delete source
        copy(from, to);
        // If the source cannot be deleted, the copy is removed so only one file remains, and the
        // IOException names the source; if removing the copy also fails, the exception names the
        // destination and both files remain.
        boolean mFrom = from.delete();
        if (!mFrom) {
            if (!to.delete()) {
                throw new IOException("Unable to delete " + to);
            }
            throw new IOException("Unable to delete " + from);
        }
    }

    /**
     * copy a file and scan the copy into the media store
     */
    public static void copy(File from, File to) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            CloudUtils.copyStream(in, out);
            scanMediaFile(to);
        } finally {
            CloudUtils.closeSilently(in);
            CloudUtils.closeSilently(out);
        }
    }

    /**
     * Afterwards getSourcePath returns null until setSourcePath is called with a non-empty list.
     */
    public static void releaseSourcePath() {
        if (sSourcePath != null) {
            sSourcePath.clear();
            sSourcePath = null;
        }
    }

    /**
     * Storage roots get localized display names and any other path returns its plain file name;
     * the absolute path must match the root exactly, so a trailing slash makes it miss.
     */
    public static String getNameByAbsolutePath(PathHelper pathHelper, FileWrapper file) {
        String path = file.getAbsolutePath();
        if (TextUtils.equals(pathHelper.getInternalPath(), path)) {
            return ResourceUtil.getString(R.string.cd_internal_storage_name);
        }
        if (TextUtils.equals(pathHelper.getExternalPath(), path)) {
            return ResourceUtil.getString(R.string.cd_external_storage_name);
        }
        return file.getName();
    }

    /**
     * Returns 0 for internal storage, 1 for the SD card and 2 for neither; a null path or a
     * single-storage device gives 0. When both prefixes match, one root is nested in the other and
     * the deeper root wins: with the card at "/storage" and internal at "/storage/emulated",
     * "/storage/emulated/0/x" gives 0.
     */
    public static int getStorageByPath(Context context, String path) {
        if (path == null || OppoEnvironment.isSingleSdcard(context)) {
            return 0;
        }
        String phonePath = OppoEnvironment.getInternalSdPath(context);
        String sdcardPath = OppoEnvironment.getExternalSdPath(context);
        boolean samePhone = path.startsWith(phonePath);
        boolean sameSDCard = sdcardPath == null ? false : path.startsWith(sdcardPath);
        if (samePhone && sameSDCard) {
            if (phonePath.startsWith(sdcardPath)) {
                return 0;
            }
            return 1;
        }
        if (samePhone) {
            return 0;
        }
        if (sameSDCard) {
            return 1;
        }
        return 2;
    }

    /**
     * Below API 29 it checks the file itself, so a null or missing file gives UNKNOWN_TYPE and a
     * directory gives DIRECTORY_TYPE. On 29 and above only the path is classified, so file must be
     * non-null and directories or missing files get whatever their name suggests.
     */
    public static int getFileType(File file) {
        int filetype;
        if (!(Build.VERSION.SDK_INT >= ANDROID_VERSION_Q)) {
            if (file == null || !file.exists()) {
                filetype = FileType.UNKNOWN_TYPE;
            } else if (file.isDirectory()) {
                filetype = FileType.DIRECTORY_TYPE;
            } else {
                filetype = TypeHelper.getTypeByPath(file.getAbsolutePath());
            }
        } else {
            filetype = TypeHelper.getTypeByPath(file.getAbsolutePath());
        }
        return filetype;
    }

    /**
     * For a file such as "IMG.jpg", looks for a directory named Constants.UbiFocusHome followed by
     * "IMG", with no separator added, and returns the absolute paths of its entries. The list is
     * empty when the file is missing or not a regular file, when its name has no dot or starts
     * with one, or when that directory does not exist.
     */
    public static List<String> getMatchedFileForPath(String ubifocusFilePath) {
        LogUtil2.debug(TAG, " getMatchedFileForPath ubifocusFilePath = " + ubifocusFilePath);
        List<String> files = new LinkedList<String>();
        File file = new File(ubifocusFilePath);
        if (!(file.exists() && file.isFile())) {
            return files;
        }
        String filename = file.getName();
        int hz = filename.length();
        int tmpstart = filename.lastIndexOf(".");
        // lastIndexOf returns -1 when there is no dot and 0 for a leading dot; both cases return
        // early, so the substring below always has a non-empty base name.
        if (tmpstart <= 0 || tmpstart >= hz) {
            return files;
        }
        String subNameString = filename.substring(0, filename.lastIndexOf("."));
        StringBuilder sb = new StringBuilder(Constants.UbiFocusHome);
        sb.append(subNameString);
        String path = sb.toString();
        File file2 = new File(path);
        if (file2.exists() && file2.isDirectory() && file2.listFiles() != null) {
            File[] files2 = file2.listFiles();
            if (files2 != null) {
                for (File pointfile : files2) {
                    files.add(pointfile.getAbsolutePath());
                }
            }
            // The directory path goes last, after its entries; for an empty directory it is the
            // only element.
            files.add(path);
        }
        return files;
    }

    /**
     * Reads a boolean system property by reflection on SystemProperties.getBoolean with default
     * false. A null context, or a missing class or method, or a failed invoke, is logged and also
     * gives false.
     */
    public static boolean isConfidentialVersion() {
        Context context = CloudDiskManager.getInstance().getContext();
        boolean isConfidential = false;
        String key = "persist.version.confidential";
        if (context != null && !TextUtils.isEmpty(key)) {
            Class<?>[] paramClass = new Class[]{String.class, boolean.class};
            Object[] paramValue = new Object[]{key, false};

            String className = "android.os.SystemProperties";
            String methodName = "getBoolean";
            if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(methodName)) {
                ClassLoader cl = context.getClassLoader();
                try {
                    Class<?> cls = cl.loadClass(className);
                    Method getBooleanMethod = cls.getDeclaredMethod(methodName, paramClass);
                    getBooleanMethod.setAccessible(true);
                    // getBoolean is static, so the cls argument passed as the target is ignored;
                    // the Boolean result is unboxed.
                    isConfidential = (Boolean) getBooleanMethod.invoke(cls, paramValue);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil2.warn("InvokeSystemUtils", "getBooleanInvokeMethod failed. param exception. return default = " + isConfidential);
            }
        } else {
            LogUtil2.warn("SystemPropertiesGet", "getBoolean failed. param exception. return default = " + isConfidential);
        }
        return isConfidential;
    }

    public static void setSupportEncrypt(boolean value) {
        sIsSupportEncrypt = value;
    }

    public static boolean isSupportEncrypt() {
        return sIsSupportEncrypt;
    }

    /**
     * True when the package manager knows pkg; NameNotFoundException is logged and gives false.
     */
    public static boolean isPkgInstalled(Context context, String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.warn(TAG, "isPkgInstalled " + pkg + "Not Found");
        }
        return packageInfo != null;
    }

    /**
     * Passes the name straight to ExtensionHelper, so the result's form, such as whether a dot is
     * included, depends on that helper.
     */
    public static String getExtByName(String name) {
        return ExtensionHelper.getExtension(name);
    }
}
