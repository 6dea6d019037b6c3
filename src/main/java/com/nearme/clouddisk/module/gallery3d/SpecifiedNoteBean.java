/*
 * Holds one specified-album row: the folder path, the note read from the name_en column, and
 * simplified and traditional Chinese variants. switchCursor2Bean fills it from the cursor's
 * current row. getNoteName picks the variant that matches the device's first configured locale and
 * falls back to note.
 */
package com.nearme.clouddisk.module.gallery3d;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nearme.clouddisk.util.ResourceUtil;

import java.util.Locale;

public class SpecifiedNoteBean {
    public String folder;
    public String note;
    public String note_zh_rCN;
    public String note_zh_rTW;


    /**
     * Reads only the current row without moving the cursor; the caller does the iteration. A null
     * cursor still yields null despite the annotation.
     */
    public static SpecifiedNoteBean switchCursor2Bean(@NonNull Cursor cursor) {
        SpecifiedNoteBean bean = null;
        if (cursor != null) {
            bean = new SpecifiedNoteBean();
            bean.folder = cursor.getString(cursor.getColumnIndex(SpecifiedAlbumColumn.FOLDER_PATH));
            bean.note = cursor.getString(cursor.getColumnIndex(SpecifiedAlbumColumn.NAME_EN));
            bean.note_zh_rCN = cursor.getString(cursor.getColumnIndex(SpecifiedAlbumColumn.NAME_CH));
            bean.note_zh_rTW = cursor.getString(cursor.getColumnIndex(SpecifiedAlbumColumn.NAME_TW));
        }
        return bean;
    }

    public String getDefaultNoteName(){
        return note;
    }

    /**
     * Matches on language_country: "zh_CN" picks note_zh_rCN and "zh_TW" picks note_zh_rTW, each
     * only when non-empty. "zh_HK", "en_US", or zh_TW with an empty note_zh_rTW all return note.
     */
    public String getNoteName() {
        String result = note;
        Resources resources = ResourceUtil.getResources();
        Configuration cfg = resources.getConfiguration();
        LocaleList locales = cfg.getLocales();
        Locale locale = locales.get(0);
        if (locale != null) {
            String localString = locale.getLanguage() + "_" + locale.getCountry();
            if (!TextUtils.isEmpty(localString)) {
                if (TextUtils.equals("zh_CN", localString) && !TextUtils.isEmpty(note_zh_rCN)) {
                    result = note_zh_rCN;
                } else if (TextUtils.equals("zh_TW", localString) && !TextUtils.isEmpty(note_zh_rTW)) {
                    result = note_zh_rTW;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "folder-note=[" + folder + ", " + note + ", " + note_zh_rCN + ", " + note_zh_rTW + "]";
    }
}
