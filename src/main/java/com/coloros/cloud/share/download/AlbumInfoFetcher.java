/*
 * Fetches the external-link info of a shared album from the cloud. The album id is Base64-wrapped
 * and posted to an album endpoint with unencrypted request headers. A 200 reply with a JSON body
 * is unpacked into an AlbumInfo holding the bucket and one address picked at random from the
 * returned list. Each failure path returns null: no response, a non-200 code, an unreadable or
 * non-JSON body, an empty "data" field, an empty address list or a CloudException. The response is
 * closed on every return.
 */
package com.coloros.cloud.share.download;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.CloudUtils3;

import app.upload.crypto.StringUtil;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 获取相册外链信息
 */
public class AlbumInfoFetcher {

    /**
     * Result holder; address is a single entry of the server's address array, not the whole array.
     */
    public static class AlbumInfo{
        public String bucket;
        public String address;
    }

    /**
     * The request runs on the calling thread, and the method returns only after the reply has been
     * read and parsed.
     */
    public static AlbumInfo fetchAlbumInfo(String albumId) {
        Response response = null;
        try {
            String uri = DefaultURLFactory.getInstance().get(46,0x20000,"album");
            HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String requestBody = CloudUtils3.encodeBase64Wrapped(albumId);
            response = HttpClientHelper.getInstance().post(header, uri, requestBody);
            if (null == response) {
                return null;
            }
            if (response.code() == 200) {
                byte[] bytes = null;
                JSONObject jsonObject = null;
                try {
                    bytes = response.body().bytes();
                    // The body is read and parsed before the content type is checked, so any
                    // exception from reading or parsing returns null here.
                    jsonObject = StringUtil.parseJson(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // Only type/subtype is compared, so a header such as "application/json;
                // charset=utf-8" still matches, while a missing content type becomes "" and leads
                // to null.
                String contentType = getContentType(response);
                if (contentType.equals("application/json") && bytes != null) {
                    // "data" is a JSON string that is parsed again below as a second JSON object.
                    String data = jsonObject.optString("data");
                    if (TextUtils.isEmpty(data)) {
                        return null;
                    }
                    String bucket = null;
                    JSONArray addressArray = null;
                    int manufacturer = 0;
                    try {
                        JSONObject value = new JSONObject(data);
                        bucket = value.optString("bucket");
                        manufacturer = value.optInt("manufacturer");
                        addressArray = value.optJSONArray("address");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                    // Null only when the bucket is empty and manufacturer is 0 or absent; a
                    // non-zero manufacturer lets an empty bucket through, and manufacturer is not
                    // used after this check.
                    if (StringUtil.isEmpty(bucket) && manufacturer == 0) {
                        return null;
                    }
                    AlbumInfo info = new AlbumInfo();
                    info.bucket = bucket;
                    // Checked after the AlbumInfo is built, so a missing or empty address array
                    // discards it and returns null.
                    if (addressArray == null || addressArray.length() <= 0) {
                        return null;
                    }
                    List<String> addressList = new ArrayList<String>();
                    for (int i = 0; i < addressArray.length(); i++) {
                        addressList.add(addressArray.optString(i));
                    }

                    // The index lies in 0..length-1 because length % (length + 1) equals length
                    // for any positive length: 3 addresses give 3 % 4 = 3, and nextInt(3) returns
                    // 0, 1 or 2.
                    int length = addressList.size();
                    // 对数量取余+1 后在随机
                    int randomNumber = new Random().nextInt(length % (length + 1));
                    String addressUrl = addressList.get(randomNumber);
                    info.address = addressUrl;
                    return info;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (CloudException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every return path, including the early nulls and the CloudException catch.
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * Returns "type/subtype" with any parameters dropped, or "" when the body declares no content
     * type.
     */
    private static String getContentType(Response response ) {
        MediaType mediaType = response.body().contentType();
        return mediaType == null ? "" : (mediaType.type() + "/" + mediaType.subtype());
    }
}
