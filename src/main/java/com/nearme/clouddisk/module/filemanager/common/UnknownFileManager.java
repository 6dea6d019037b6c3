/*
 * Opens a local file whose extension is listed in a blacklist of types the device can't open
 * itself, and offers to download a suitable app when none is installed. startUnknownFiles first
 * requires a specific app-market package to be installed and enabled. It then calls isUnknownFile,
 * which matches the file's extension against the blacklist entries and stores the matched entry's
 * app names, package names and type code in static fields. The type code picks one of the open*
 * methods, which builds a VIEW intent with a MIME type and starts it if a launcher app has one of
 * the stored package names; otherwise initUnknownFileDialog offers a download when the network is
 * up.
 */
package com.nearme.clouddisk.module.filemanager.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import common.util.file.name.ExtensionHelper;

import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.module.filemanager.fliter.BlacklistParser;

import java.util.List;
import java.util.Locale;

public class UnknownFileManager {

    private static final String TAG = "UnknownFileManager";

    private static final String PKG_NAME_OPPO_SHOP = "com.oppo.market";

    private static final int TYPE_AUDIO = 0;

    private static final int TYPE_VIDEO = 1;

    private static final int TYPE_DOC = 2;

    private static final int TYPE_TORRENT = 3;

    private static final int TYPE_EXCEL = 4;

    private static final int TYPE_PPT = 5;

    private static final int TYPE_PDF = 6;

    /**
     * isUnknownFile needs more than three colon-separated parts, so indexes 1 to 3 exist: an entry
     * that splits into four parts passes, one that splits into three is skipped.
     */
    private static final int ARRAY_MINI_LENGTH = 3;

    /**
     * Written only by isUnknownFile on a match and never cleared, so it keeps the last matched
     * entry; its first element is the app name shown in the download prompt.
     */
    private static String[] sUnknownFileNameArray; //可打开该文件的应用名称

    private static String[] sUnknownPckNameArray; //可打开该文件的应用包名

    /**
     * Stays -1 until some blacklist entry matches; after that it keeps the last matched code,
     * since nothing resets it.
     */
    private static int sUnknownFileType = -1; //匹配到的未知文件类型

    /**
     * Opens the market's details page for pkgName through a VIEW intent on a custom URI scheme,
     * with extras whose keys ask to start with download and to go back to the launcher; if
     * starting fails, for example because nothing handles the scheme, the exception is only
     * printed.
     */
    private static void downloadApps(Context context, String pkgName) {
        LogUtil2.debug(TAG, "downloadApps pkgName = " + pkgName);
        Uri uri = Uri.parse("oppomarket://details?packagename=" + pkgName);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("extra.key.intent.from", 1000);
        it.putExtra("extra.key.productdetail_start_with_download", true);
        //标识应用市场直接回到首页
        it.putExtra("go_back_to_launcher_app", true);
        try {
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取特殊文件包名数组
     *
     * @return 包名列表
     */
    private static String[] getPkgName() {
        return sUnknownPckNameArray;
    }

    /**
     * 获取特殊文件名称
     *
     * @return 应用名称数组
     */
    private static String[] getUnknownFileName() {
        return sUnknownFileNameArray;
    }

    /**
     * 获取特殊文件类型
     *
     * @return 音频0，视频1，文档2，种子3，excel4，ppt5，pdf6
     */
    private static int getUnknownFileType() {
        LogUtil2.debug(TAG, "getUnknownFileType mUnknownFileType = " + sUnknownFileType);
        return sUnknownFileType;
    }

    /**
     * Returns false without showing anything when offline. Otherwise it shows a two-button dialog
     * whose message is the localized prompt followed by the app name, and returns true once the
     * dialog is shown. The positive button downloads the first stored package name, read from the
     * static array at click time.
     */
    private static boolean initUnknownFileDialog(final FileWrapper file,
            final Context context, String unknownFileName) {
        boolean needShowDialog = isNetworkConnect(context);
        if (!needShowDialog) {
            LogUtil2.debug(TAG, "!isNetworkConnect(context)");
            return false;
        }

        String messagePattern = context.getString(R.string.unknown_file_open_dialog_msg);
        String message = messagePattern + unknownFileName;
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
        builder.setTitle(R.string.deleting_dialog_title);
        builder.P.mMessage = message;
        builder.setPositiveButton(R.string.unknown_file_open_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downloadApps(context, getPkgName()[0]);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog dialog = builder.show();
        // The message view is looked up after show(), when the dialog's views exist; the
        // instanceof check also covers a null lookup result.
        View textView = dialog.findViewById(android.R.id.message);
        if (textView instanceof TextView) {
            ((TextView) textView).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        return true;
    }

    /**
     * 通过包名判断系统中是否存在可启动的对应应用
     *
     * @return true is find in system
     */
    private static boolean isForNameFindApp(final Context context, String[] packageNames) {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);

        if (packageNames == null || packageNames.length == 0) {
            return false;
        }

        for (int i = 0; i < packageNames.length; i++) {
            for (int j = 0; j < apps.size(); j++) {
                ResolveInfo info = apps.get(j);
                String tmp = info.activityInfo.packageName;
                if (tmp != null) {
                    String trimmedName = tmp.replaceAll("^[ \r\n\t\u00A0]+|[ \r\n\t\u00A0]+$", "");
                    LogUtil2.debug(TAG, "loadAllApplicationIonsForName string = " + trimmedName);
                    if (trimmedName.equals(packageNames[i])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断网络是否连接
     *
     * @return true 表示网络已连接
     */
    private static boolean isNetworkConnect(Context context) {
        boolean flag = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo wifiNetInfo = cm.getActiveNetworkInfo();
                if (wifiNetInfo != null) {
                    flag = wifiNetInfo.isConnected()
                            && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED;
                }
            }
        } catch (Exception e) {
            LogUtil2.error("error", e.toString());
        }
        return flag;
    }

    /**
     * 判断传入的文件，是否为blacklist中定义的本地无法打开的类型
     *
     * @param file    传入文件
     * @return true is unknown file
     */
    private static boolean isUnknownFile(Context context, final FileWrapper file) {

        boolean isUnknowFile = false;
        String type = ExtensionHelper.getExtension(file.getAbsolutePath());
        if (type == null || type.isEmpty()) {
            return false;
        }
        type = "." + type;
        type = type.toLowerCase(Locale.getDefault());
        LogUtil2.debug(TAG, "isUnknownFile type = " + type);
        String[] unknownFile = BlacklistParser.getUnknownFiles(context);
        if (unknownFile != null) {
            for (String unknownFileContent : unknownFile) {
                if (unknownFileContent.contains(type)) {
                    String[] splitString = unknownFileContent.split(":");
                    if (splitString.length > ARRAY_MINI_LENGTH) {
                        String fileName = splitString[1];
                        String pkgName = splitString[2];
                        sUnknownFileNameArray = fileName.split(";"); //存储应用名称
                        sUnknownPckNameArray = pkgName.split(";");  //存储包名
                        sUnknownFileType = Integer.parseInt(splitString[3]);
                        return true;
                    }
                }
            }
        }
        return isUnknowFile;
    }

    /**
     * 打开音频文件
     *
     * @return true is open
     */
    private static boolean openAudioFiles(final Context context, final FileWrapper file,
            String[] packageNames) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        Uri uri = FileUtils.getFileUri(context, file, i, file.getType());
        i.setDataAndType(uri, "audio/*");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isForNameFindApp(context, packageNames)) {
            try {
                context.startActivity(i);
            } catch (Exception e) {
                return false;
            }
        } else {
            return initUnknownFileDialog(file, context,
                    getUnknownFileName()[0]);
        }
        return true;
    }

    /**
     * 打开办公文档类的文件
     *
     * @return true is open
     */
    private static boolean openOfficeFiles(final Context context, final FileWrapper file,
            String[] packageNames) {
        boolean unknownFile = true;

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        Uri uri = FileUtils.getFileUri(context, file, i, file.getType());

        String type = ExtensionHelper.getExtension(file.getAbsolutePath());
        if (type == null || type.isEmpty()) {
            return false;
        }
        type = "." + type;
        type = type.toLowerCase(Locale.getDefault());
        if (type.equalsIgnoreCase(".doc") || type.equalsIgnoreCase(".docx") ||
                type.equalsIgnoreCase(".dot") || type.equalsIgnoreCase(".dotx")) {
            i.setDataAndType(uri, "application/vnd.ms-word");
            unknownFile = false;
        } else if (type.equalsIgnoreCase(".ppt") || type.equalsIgnoreCase(".pptx") ||
                type.equalsIgnoreCase(".pps") || type.equalsIgnoreCase(".ppsx") ||
                type.equalsIgnoreCase(".pot") || type.equalsIgnoreCase(".potx")) {
            i.setDataAndType(uri, "application/vnd.ms-powerpoint");
            unknownFile = false;
        } else if (type.equalsIgnoreCase(".pdf") || type.equalsIgnoreCase(".pdfx")) {
            i.setDataAndType(uri, "application/pdf");
            unknownFile = false;
        } else if (type.equalsIgnoreCase(".xls") || type.equalsIgnoreCase(".xlsx")
                || type.equalsIgnoreCase(".xlt") || type.equalsIgnoreCase(".xltx")) {
            i.setDataAndType(uri, "application/vnd.ms-excel");
            unknownFile = false;
        }

        if (unknownFile) {
            return false;
        }
        if (isForNameFindApp(context, packageNames)) {
            try {
                context.startActivity(i);
            } catch (Exception e) {
                return false;
            }
        } else {
            return initUnknownFileDialog(file, context,
                    getUnknownFileName()[0]);
        }
        return true;
    }

    /**
     * 打开种子文件
     *
     * @return true is open
     */
    private static boolean openTorrentFiles(final Context context, final FileWrapper file,
            String[] packageNames) {
        boolean unknownFile = true;

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        Uri uri = FileUtils.getFileUri(context, file, i, file.getType());

        String type = ExtensionHelper.getExtension(file.getAbsolutePath());
        if (type == null || type.isEmpty()) {
            return false;
        }
        type = "." + type;
        type = type.toLowerCase(Locale.getDefault());
        if (type.equalsIgnoreCase(".torrent")) {
            i.setDataAndType(uri, "application/x-bittorrent");
            unknownFile = false;
        }

        if (unknownFile) {
            return false;
        }
        if (isForNameFindApp(context, packageNames)) {
            try {
                context.startActivity(i);
            } catch (Exception e) {
                return false;
            }
        } else {
            return initUnknownFileDialog(file, context,
                    getUnknownFileName()[0]);
        }
        return true;
    }

    /**
     * 打开视频文件
     *
     * @return true is open
     */
    private static boolean openVideoFiles(final Context context, final FileWrapper file,
            String[] packageNames) {
        boolean unknownFile = true;

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        Uri uri = FileUtils.getFileUri(context, file, i, file.getType());

        String type = ExtensionHelper.getExtension(file.getAbsolutePath());
        if (type == null || type.isEmpty()) {
            return false;
        }
        type = "." + type;
        type = type.toLowerCase(Locale.getDefault());
        if (type.equalsIgnoreCase(".rmvb") || type.equalsIgnoreCase(".rm") || type
                .equalsIgnoreCase(".ac3")) {
            i.setDataAndType(uri, "video/x-pn-realaudio");
            unknownFile = false;
        }
        if (unknownFile) {
            return false;
        }
        if (isForNameFindApp(context, packageNames)) {
            try {
                context.startActivity(i);
            } catch (Exception e) {
                return false;
            }
        } else {
            return initUnknownFileDialog(file, context,
                    getUnknownFileName()[0]);
        }
        return true;
    }

    /**
     * 调用未知文件打开处理逻辑并判断类型
     *
     * @param file
     * @return open success
     */
    public static boolean startUnknownFiles(Context context, final FileWrapper file) {
        if (FileUtils.isPkgInstalled(context, PKG_NAME_OPPO_SHOP)
                && FileUtils.checkAppStateEnable(context, PKG_NAME_OPPO_SHOP)) {
            boolean unknownFile = isUnknownFile(context, file);
            String[] packageNames = null;
            int unknowntype = -1;
            if (unknownFile) {
                packageNames = getPkgName();
                // The type is read only after a match, because otherwise the static field would
                // still hold an earlier call's code.
                unknowntype = getUnknownFileType();
            }
            switch (unknowntype) {
                case TYPE_AUDIO:
                    return openAudioFiles(context, file, packageNames);
                case TYPE_VIDEO:
                    return openVideoFiles(context, file, packageNames);
                case TYPE_DOC:
                    return openOfficeFiles(context, file, packageNames);
                case TYPE_TORRENT:
                    return openTorrentFiles(context, file, packageNames);
                case TYPE_EXCEL:
                case TYPE_PPT:
                case TYPE_PDF:
                    return openOfficeFiles(context, file, packageNames);
                default:
                    return false;
            }
        }
        LogUtil2.warning(TAG, "acme market note exist !");
        return false;
    }

}
