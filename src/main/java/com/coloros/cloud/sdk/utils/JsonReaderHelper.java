/*
 * Reads a file, addressed by a content Uri, that holds one JSON array whose entries are JSON
 * strings, each carrying the text of a JSON value, the layout JsonWriterHelper produces. open()
 * gets a read descriptor from the ContentResolver, wraps it in a Gson streaming JsonReader and
 * consumes the opening bracket. hasNext() and the readNext methods then pull entries one at a
 * time. close() consumes the closing bracket and releases the descriptor and reader. The
 * descriptor, reader and Uri are instance state shared by all methods, so reads only return data
 * between a successful open() and close().
 */
package com.coloros.cloud.sdk.utils;

import text.LogHelper;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.FileDescriptor;
import java.io.FileReader;

/**
 * 从指定文件uri读取json格式的数据
 */
public class JsonReaderHelper {
        private static final String TAG = "JsonReaderHelper";
        /**
         * Used only by open() to reach the ContentResolver; a null context makes open() return
         * false.
         */
        private Context mContext = null;
        /**
         * Set by open() after the null checks, even if opening then fails, and not cleared by
         * close(), so getUri() and every log line report the last Uri tried.
         */
        private Uri mUri = null;
        /**
         * Non-null only between a successful open() and close().
         */
        private ParcelFileDescriptor mPFD = null;
        /**
         * Every read method tests this field for null to tell whether the file is open.
         */
        private com.google.gson.stream.JsonReader mJsonReader = null;

        public JsonReaderHelper(Context context) {
                mContext = context;
        }

        /**
         * 功能说明:关闭打开的文件和流
         */
        public void close() {
                if (mJsonReader != null) {
                        try {
                                // endArray consumes the closing bracket and throws if entries are
                                // still unread; the error is only logged so that the descriptor
                                // and reader are still released below.
                                mJsonReader.endArray();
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
                if (mJsonReader != null) {
                        try {
                                mJsonReader.close();
                        } catch (Exception e) {
                                LogUtil.e(TAG, LogHelper.startBuilderWithError("close mJsonWriter Exception, e = ", e, ", uri = ").append(mUri).toString());
                        }
                }
                // Resetting both fields makes a second close() a no-op and makes later reads log
                // and return false or null.
                mJsonReader = null;
                mPFD = null;
        }

        public Uri getUri() {
                return mUri;
        }

        /**
         * @return true:存在下一个对象;false:不存在下一个对象
         */
        public boolean hasNext(){
                boolean bHasNext = false;
                // Not open yet, or already closed: reported as no more entries.
                if(mJsonReader == null){
                        LogUtil.e(TAG, LogHelper.startBuilder("hasNext mJsonReader is null, uri = ").append(mUri).toString());
                }else{
                        try {
                                bHasNext = mJsonReader.hasNext();
                                return bHasNext;
                        } catch (Exception e) {
                                LogUtil.e(TAG, LogHelper.startBuilderWithError("hasNext e = ", e, ", uri = ").append(mUri).toString());
                        }
                }

                // A read error also yields false, so a loop of the form while (hasNext()) ends
                // instead of throwing.
                return false;
        }

        /**
         * 指定文件uri打开一个用于读json字符的流，并返回true表示成功，false表示失败
         *
         * @param uri 需要打开文件的文件uri
         * @return true:成功;false:失败
         */
        public boolean open(Uri uri) {
                LogUtil.d(TAG, "open uri = " + uri);
                if(uri == null){
                        LogUtil.e(TAG, "open uri is null!");
                        return false;
                }

                if (mContext == null) {
                        return false;
                }

                boolean error = false;
                // Recorded before opening so that the failure logs below can name the Uri.
                mUri = uri;
                try {
                        // Read-only mode; openFileDescriptor may return null or throw, and both
                        // cases take the error path.
                        mPFD = mContext.getContentResolver().openFileDescriptor(uri, "r");
                        if( mPFD != null){
                                FileDescriptor fd = mPFD.getFileDescriptor();
                                FileReader fr = new FileReader(fd);
                                mJsonReader = new com.google.gson.stream.JsonReader(fr); // read the JsonArray "[]"
                                // Consumes the opening bracket so the next hasNext() looks at the
                                // first entry; a file that does not start with an array throws
                                // here.
                                mJsonReader.beginArray();
                        }else{
                                error = true;
                                LogUtil.e(TAG, "open, mPFD is null, uri = "+ mUri);
                        }
                } catch (Exception e) {
                        error = true;
                        LogUtil.e(TAG, "open, exception uri = "+ mUri + ", e = " + e);
                        e.printStackTrace();
                }
                if(error){
                        // Releases whatever was opened before the failure and resets the fields,
                        // leaving the instance closed.
                        close();
                        return false;
                }

                return true;
        }

        /**
         * 说明:读取下一条数据并解析为JsonElement格式
         * @return 读到一条数据并解析为JsonElement格式，错误或失败返回null
         */
        public JsonElement readNextJsonElement() {
                String text = readNextJsonObjectString();
                // A null result (not open or read error) or an empty string gives null.
                if(!TextUtils.isEmpty(text)){
                        JsonParser parser = new JsonParser();
                        // Malformed text makes parse throw JsonSyntaxException, which is not
                        // caught here.
                        JsonElement element = parser.parse(text);
                        return element;
                }

                return null;
        }

        /**
         * 说明:读取下一条数据并解析为JsonObject格式
         * @return 读到一条数据并解析为JsonObject格式，错误或失败返回null
         */
        public JsonObject readNextJsonObject() {
                String text = readNextJsonObjectString();
                JsonObject object = null;
                if(!TextUtils.isEmpty(text)){
                        JsonParser parser = new JsonParser();
                        // The cast assumes the entry's text is a JSON object; text such as "[1]"
                        // parses to a JsonArray and the ClassCastException propagates to the
                        // caller.
                        object = (JsonObject)parser.parse(text);
                }

                return object;
        }

        /**
         * 说明:读取下一条数据
         * @return 返回下一条数据，错误返回null
         */
        public String readNextJsonObjectString() {
                if(mJsonReader == null){
                        LogUtil.e(TAG, LogHelper.startBuilder("readNextJsonObjectString mJsonReader is null, uri = ").append(mUri).toString());
                        return null;
                }

                String text = null;
                try {
                        // Reads the entry as a string; an entry that is a nested object or array
                        // makes nextString throw, which is logged and yields null.
                        text = mJsonReader.nextString();
                } catch (Exception e) {
                        LogUtil.e(TAG, LogHelper.startBuilderWithError("readNextJsonObjectString e = ", e, ", uri = ").append(mUri).toString());
                }
                return text;
        }

        /**
         * 读取json字符串, 并转换成JsonObject格式
         *
         * @param count 读取个数
         * @return JsonArray保存的json字符串数据
         */
        public JsonArray readNextJsonObjects(int count) {
                // A count of zero or below returns null without reading anything.
                if(count < 1){
                        return null;
                }
                int objectCount = 0;
                JsonArray jsonArray = new JsonArray();
                // Example: with count 3 and five entries left, three objects are added and the
                // loop breaks, leaving two for the next call; with two left, both are returned
                // when hasNext() turns false.
                while (hasNext()) {
                        JsonObject object = readNextJsonObject(); // read a json object
                        // Entries that give null, such as empty strings or read errors, are
                        // skipped and do not count toward count.
                        if (object != null) {
                                objectCount++;
                                jsonArray.add(object);
                        }

                        if (objectCount >= count) {
                                break;
                        }
                }

                // Returns null rather than an empty array when nothing was read, so callers can
                // test for null at the end of the data.
                if (jsonArray.size() > 0) {
                        LogUtil.i(TAG, LogHelper.startBuilder("readNextJsonObject, size = ").append(jsonArray.size()).toString());
                        return jsonArray;
                }
                return null;
        }
}
