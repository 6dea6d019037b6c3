/*
 * Writes a JSON array to a file addressed by a content Uri, each entry a JSON string holding the
 * text of one JsonObject, the layout JsonReaderHelper reads back. open() gets a truncating write
 * descriptor, wraps it in a Gson streaming JsonWriter and writes the opening bracket. The append
 * methods add entries and flush at the end of each call. close() writes the closing bracket,
 * flushes and releases the descriptor and writer. The descriptor, writer and Uri are instance
 * state, so appends succeed only between a successful open() and close().
 */
package com.coloros.cloud.sdk.utils;

import text.LogHelper;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.FileDescriptor;
import java.io.FileWriter;

/**
 * 类描述：抽象出json数据到文件的写入
 */

public class JsonWriterHelper {
        private static final String TAG = "JsonWriterHelper";
        /**
         * Used only by open() to reach the ContentResolver.
         */
        private Context mContext = null;
        private Uri mUri = null;
        private ParcelFileDescriptor mPFD = null;
        /**
         * Non-null only between a successful open() and close(); both append methods test it to
         * tell whether the file is open.
         */
        private com.google.gson.stream.JsonWriter mJsonWriter = null;

        public JsonWriterHelper(Context context) {
                mContext = context;
        }

        /**
         * 功能说明:将jsonArray追加到JsonWriter中
         *
         * @param jsonArray 待写入的JsonArray
         * @return true:成功;false:失败
         */
        public boolean appendJsonArrayToFile(JsonArray jsonArray) {
                boolean error = false;
                if (jsonArray == null) {
                        LogUtil.e(TAG, LogHelper.startBuilder("appendJsonArrayToFile jsonArray is null, uri = ").append(mUri).toString());
                        return false;
                }
                if (mJsonWriter == null) {
                        LogUtil.e(TAG, LogHelper.startBuilder("appendJsonArrayToFile mJsonWriter is null, uri = ").append(mUri).toString());
                        return false;
                }
                int length = jsonArray.size();
                LogUtil.i(TAG, "appendJsonArrayToFile, size = "+length);
                try {
                        for (int i = 0; i < length; i++) {
                                // The cast requires every element to be a JsonObject; any other
                                // element type throws ClassCastException, which the catch below
                                // turns into a false result.
                                JsonElement jsonObject = (JsonObject) jsonArray.get(i);
                                if (jsonObject != null) {
                                        // value(String) writes the object's text as an escaped
                                        // JSON string, not as a nested object, so {"a":1} is
                                        // stored as "{\"a\":1}".
                                        mJsonWriter.value(jsonObject.toString());
                                } else {
                                        LogUtil.e(TAG, "appendJsonArrayToFile jsonObject is null, i = "+i+", uri = "+ mUri);
                                }
                        }
                        // Flushed once after all elements; if an exception stops the loop
                        // part-way, the earlier entries stay in the stream and the method still
                        // returns false.
                        mJsonWriter.flush();
                } catch (Exception e) {
                        error = true;
                        LogUtil.e(TAG, LogHelper.startBuilderWithError("appendJsonArrayToFile e = ", e, ", uri = ").append(mUri).toString());
                }

                return !error;
        }

        /**
         * 功能说明:将jsonObject追加到JsonWriter中
         *
         * @param jsonObject 待写入的JsonObject
         * @return true:成功;false:失败
         */
        public boolean appendJsonObjectToFile(JsonObject jsonObject) {
                boolean error = false;
                if (jsonObject == null) {
                        LogUtil.e(TAG, LogHelper.startBuilder("appendJsonObjectToFile jsonArray is null, uri = ").append(mUri).toString());
                        return false;
                }
                if (mJsonWriter == null) {
                        LogUtil.e(TAG, LogHelper.startBuilder("appendJsonObjectToFile mJsonWriter is null, uri = ").append(mUri).toString());
                        return false;
                }
                try {
                        // Same string encoding as appendJsonArrayToFile, flushed on every call so
                        // the entry reaches the descriptor.
                        mJsonWriter.value(jsonObject.toString());
                        mJsonWriter.flush();
                } catch (Exception e) {
                        error = true;
                        LogUtil.e(TAG, LogHelper.startBuilderWithError("appendJsonObjectToFile e = ", e, ", uri = ").append(mUri).toString());
                }

                return !error;
        }

        /**
         * 功能说明:关闭打开的文件和流
         */
        public void close() {
                if (mJsonWriter != null) {
                        try {
                                // The closing bracket must be written and flushed before the
                                // descriptor is closed below; otherwise the file ends without it
                                // and cannot be read back as an array.
                                mJsonWriter.endArray();
                                mJsonWriter.flush();
                        } catch (Exception e) {
                                LogUtil.e(TAG, LogHelper.startBuilderWithError("close endArray, e = ", e, ", uri = ").append(mUri).toString());
                        }
                }
                if(mPFD != null){
                        try {
                                mPFD.close();
                        } catch (Exception e) {
                                LogUtil.e(TAG, LogHelper.startBuilderWithError("close mPFD Exception, e = ", e, ", uri = ").append(mUri).toString());
                        }
                }
                if (mJsonWriter != null) {
                        try {
                                mJsonWriter.close();
                        } catch (Exception e) {
                                LogUtil.e(TAG, LogHelper.startBuilderWithError("close mJsonWriter Exception, e = ", e, ", uri = ").append(mUri).toString());
                        }
                }
                // Resetting both fields makes a second close() a no-op and makes later appends log
                // and return false.
                mJsonWriter = null;
                mPFD = null;
        }

        public Uri getUri() {
                return mUri;
        }

        /**
         * 指定文件uri打开一个用于写json字符的流，并返回true表示成功，false表示失败
         *
         * @param uri 需要打开文件的文件uri
         * @return true:成功;false:失败
         */
        public boolean open(Uri uri) {
                if (mContext == null) {
                        LogUtil.e(TAG, "open context is null !");
                        return false;
                }

                if (uri == null) {
                        LogUtil.e(TAG, "open uri is null !");
                        return false;
                }
                boolean error = false;
                // Recorded before opening so that failure logs can name the Uri; close() does not
                // clear it.
                mUri = uri;
                try {
                        // "wt" opens the file for writing and truncates it, so the file holds
                        // only the single array written by this session.
                        mPFD = mContext.getContentResolver().openFileDescriptor(uri, "wt");
                        if( mPFD != null){
                                FileDescriptor fd = mPFD.getFileDescriptor();
                                FileWriter fw = new FileWriter(fd);
                                mJsonWriter = new com.google.gson.stream.JsonWriter(fw); // write the JsonArray "["
                                // Writes the opening bracket at once, so even a file closed with
                                // no appends holds an empty array.
                                mJsonWriter.beginArray();
                        }else{
                                error = true;
                                LogUtil.e(TAG, "open, mPFD is null, uri = "+ mUri);
                        }
                } catch (Exception e) {
                        error = true;
                        LogUtil.e(TAG, "open, exception uri = "+ mUri + ", e = " + e);
                }
                if(error){
                        // Releases whatever was opened before the failure and leaves the instance
                        // closed.
                        close();
                        return false;
                }

                return true;
        }
}
