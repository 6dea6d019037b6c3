/*
 * Turns server response JSON into CloudResponse objects with Gson: parse fills a ResponseBean,
 * parseGallery a GalleryResponseBean, and both attach the raw text to the result; getSsoid reads
 * only the userId field.
 */
package com.coloros.cloud.protocol;

import text.LogHelper;

import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ProtocolResponse {
    private static final String TAG = "ProtocolResponse";

    /**
     * Null or empty content makes Gson return null, which is passed back unchanged; malformed JSON
     * throws JsonSyntaxException to the caller.
     */
    public static CloudResponse parse(String content) {
        if (LogUtil2.forceLog){
            LogHelper.e("parse() content = ",content,TAG);
        }

        Type type = new TypeToken<ResponseBean>(){}.getType();

        Gson gson = new Gson();

        ResponseBean rep = gson.fromJson(content, type);
        if(rep != null) {
            LogUtil2.info(TAG,"ProtocolResponse setResponseContent.");
            rep.setResponseContent(content);
        }
        return rep;
    }

    /**
     * Returns userId as a string, or null when the key is absent; any parse or type error is
     * logged and also gives null.
     */
    public static String getSsoid(String content){
        JsonParser parser = new JsonParser();
        try {
            JsonObject json = parser.parse(content).getAsJsonObject();
            String userId = null;
            if(json.has("userId")){
                userId = json.getAsJsonPrimitive("userId").getAsString();
            }
            return userId;
        } catch (Exception e){
            LogHelper.e("ProtocolResponse getSsoid error=",e,TAG);
        }
        return null;
    }


    /**
     * Unlike parse, the content is logged through LogUtil2.debug with no forceLog check.
     */
    public static CloudResponse parseGallery(String content){
        LogUtil2.debug(TAG,"parseGallery() content = " + content);

        Type type = new TypeToken<GalleryResponseBean>(){}.getType();

        Gson gson = new Gson();

        GalleryResponseBean rep = gson.fromJson(content, type);
        if(rep != null) {
            LogUtil2.info(TAG,"ProtocolResponse setResponseContent.");
            rep.setResponseContent(content);
        }
        return rep;
    }
}
