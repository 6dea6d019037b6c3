/*
 * Builds and caches a list of "unknown file" paths from a blacklist XML. initializeBlacklist
 * compares the version stored in preferences with the version a content provider reports. It then
 * parses either the provider's XML or the bundled asset file into the static sUnknownFileList and
 * writes that list to preferences. getUnknownFiles reads the cache and refills it from preferences
 * when it is empty. The static array is shared by all calls, and parsing replaces it only when at
 * least one item was found.
 */
package com.nearme.clouddisk.module.filemanager.fliter;

import text.LogHelper;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.module.filemanager.common.FileUtils;
import com.nearme.clouddisk.util.CloudDiskPreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BlacklistParser {
    private static final String TAG = "BlacklistParser";

    private static final String BLACKLIST_NAME = "filemanager-blacklist";

    private static final String BLACKLIST_NEARME_URI = "content://com.nearme.romupdate.provider.db/update_list";

    private static final String BLACKLIST_VERSION = "blacklist_version";

    private static final String DEFAULT_UNKNOWN_FILE_LIST = "default_unknown_file";
    private static final String DEFAULT_UNKNOWN_FILE_EXP_LIST = "default_unknown_file_exp";
    /**
     * Shared cache of paths; null or empty means not yet loaded, and both parsing and
     * getUnknownFiles replace it as a whole array rather than editing it.
     */
    private static String[] sUnknownFileList = null;

    public static String[] getUnknownFiles(Context context) {
        // if not initialized yet, load the list from prefs
        if (sUnknownFileList == null || sUnknownFileList.length == 0) {
            if (null != context) {
                SharedPreferences prefs = CloudDiskPreUtil.getSharedPreferences(context);
                if (null != prefs) {
                    // Preferences hold the paths as a string set, so the array built from it has
                    // no defined order and no duplicates.
                    Set<String> pathset = prefs.getStringSet(DEFAULT_UNKNOWN_FILE_LIST,
                            null);
                    if (null != pathset && pathset.size() > 0) {
                        sUnknownFileList = pathset.toArray(new String[0]);
                    }
                } else {
                    LogUtil2.warning(TAG, "prefs is null");
                }
            } else {
                LogUtil2.error(TAG, "context is null when getEightPaths");
            }
        }
        // A copy is returned so callers cannot change the shared cache; the result is null when
        // neither parsing nor stored preferences supplied any paths.
        return sUnknownFileList != null ? sUnknownFileList.clone() : null;
    }

    //读取 RomUpdate 中的黑名单配置，完成BlackList的初始化
    public static void initializeBlacklist(Context context) {
        SharedPreferences prefs = CloudDiskPreUtil.getSharedPreferences(context);
        if (null == prefs) {
            LogUtil2.warning(TAG, "prefs is null return");
            return;
        }
        // A missing stored version reads as 0, so any positive provider version counts as newer on
        // the first run.
        int version = prefs.getInt(BLACKLIST_VERSION, 0);
        // Starts equal to the stored version so that a missing row or a failed query leads to no
        // update below.
        int configVersion = version;
        String[] projection = new String[] { "version", "xml" };
        // 读取数据库数据
        String xml = null;
        Cursor cursor = null;
        try {
            final ContentResolver mContentResolver = context.getContentResolver();
            final Uri uri = Uri
                    .parse(BLACKLIST_NEARME_URI);
            // Asks for the row by filter name and reads only the first row, with column 0 as the
            // version and column 1 as the XML text.
            cursor = mContentResolver.query(uri, projection,
                    "filtername=\"" + BLACKLIST_NAME + "\"", null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                // 数据库的xml文件的内容
                xml = cursor.getString(1);
                configVersion = cursor.getInt(0);
            }
        } catch (Exception exception) {
            // Any failure in the query falls back to the stored version, which steers the check
            // below away from the update branch.
            configVersion = version;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, "configVersion = " + configVersion + ", version = "
                + version);
        //如果数据库中的xml文件的版本号（configVersion）比 键值对（SharedPreferences）中记录的版本号（version）大, 直接保存本地
        if (version < configVersion) {
            // xml can still be null here if the row had no XML text; saveBlackListToDB then parses
            // the bundled asset instead.
            saveBlackListToDB(context, xml);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(BLACKLIST_VERSION, configVersion);
            editor.apply();
            // The path set goes through a second editor and is committed synchronously, after the
            // version was queued with apply().
            saveCategoryPathsToPerf(prefs.edit());
        } else if (version < 2017082820) {
            //本地版本较旧时，使用 assets 中的黑名单
            saveBlackListToDB(context, null);
            saveCategoryPathsToPerf(prefs.edit());
        }
    }

    private static void parserBlackListXml(String xml, InputStream ins) throws XmlPullParserException,
            IOException {
        ArrayList<String> pathSet = new ArrayList<String>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        String tag = null;
        String currentCategoryTag = null;
        // Chooses which list to collect: the exp list on an exp ROM and the default list
        // otherwise. Either way, the result is later stored under DEFAULT_UNKNOWN_FILE_LIST, which
        // getUnknownFiles reads back.
        String defaultTag = FileUtils.isExpROM() ? DEFAULT_UNKNOWN_FILE_EXP_LIST : DEFAULT_UNKNOWN_FILE_LIST;
        int event;
        // Non-empty text wins; the stream is read as UTF-8 only when there is no text.
        if (!TextUtils.isEmpty(xml)) {
            parser.setInput(new StringReader(xml));
        } else {
            if (ins != null) {
                parser.setInput(ins, "UTF-8");
            }
        }
        parser.nextTag();
        event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (XmlPullParser.START_TAG == event) {
                tag = parser.getName();
                if ("string-array".equals(tag)) {
                    // The first attribute of a string-array or integer tag names the current list;
                    // it is replaced by the next such tag and is not cleared at an end tag.
                    currentCategoryTag = parser.getAttributeValue(0);
                }
                if ("integer".equals(tag)) {
                    currentCategoryTag = parser.getAttributeValue(0);
                }
                if (currentCategoryTag != null) {
                    if (defaultTag.equals(currentCategoryTag)) {
                        if ("item".equals(tag)) {
                            // nextText consumes the item's text and leaves the parser on its end
                            // tag, so the following next() moves past it.
                            pathSet.add(parser.nextText());
                        }
                    }
                }
            }
            event = parser.next();
        }
        // XML with no matching items keeps the previous cache instead of emptying it.
        if (pathSet.size() > 0) {
            sUnknownFileList = pathSet.toArray(new String[0]);
        }
    }

    /**
     * Parses into sUnknownFileList rather than writing a database. Parse and I/O errors are logged
     * and swallowed, and the result is always true.
     */
    private static boolean saveBlackListToDB(Context context, String xml) {
        try {
            if (xml != null) {
                LogUtil2.debug(TAG, "saveBlackListToDB xml != null");
                parserBlackListXml(xml, null);
            } else {
                LogUtil2.debug(TAG, "null == xml");
                // The asset name is the blacklist name plus .xml; try-with-resources closes the
                // stream once parsing ends or fails.
                try (InputStream ins = context.getAssets().open(BLACKLIST_NAME + ".xml")) {
                    parserBlackListXml(null, ins);
                }
            }
        } catch (Exception e) {
            LogHelper.logError("parser BlackList Xml fail e = ", e, TAG);
        }
        return true;
    }

    @SuppressLint("NewApi")
    private static void saveCategoryPathsToPerf(SharedPreferences.Editor editor) {
        // Copies the cache into a set, which drops duplicates; a null cache writes an empty set
        // rather than leaving the old value in place.
        Set<String> pathSet = new HashSet<String>();
        if (sUnknownFileList != null) {
            int len = sUnknownFileList.length;
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    pathSet.add(sUnknownFileList[i]);
                }
            }
        }
        editor.putStringSet(DEFAULT_UNKNOWN_FILE_LIST, pathSet);
        // commit() writes synchronously, so the set is stored before initializeBlacklist returns.
        editor.commit();
    }

}
