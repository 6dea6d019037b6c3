/*
 * Turns a reply JSON string into a ReplyModel holding the reply count and the first "info" entry's
 * url. A null input, a parse failure, a missing key or an empty "info" array all give the fallback
 * values "0" and the text "null" instead of throwing.
 */
package com.customer.feedback.sdk.parser;

import com.customer.feedback.sdk.model.ReplyModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    public static ReplyModel getReplyModel(String json) {
        ReplyModel model = new ReplyModel();

        if (json == null) {
            return whenError(model);
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            String reply_num = jsonObject.getString("reply_num");
            JSONArray info = jsonObject.getJSONArray("info");

            // Set early but overwritten by whenError if info turns out to be empty.
            model.reply_num = reply_num;
            if (info == null || info.length() < 1) {
                return whenError(model);
            }

            JSONObject jo = info.getJSONObject(0);
            String url = jo.getString("url");
            model.url = url;

            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return whenError(model);
        }
    }

    private static ReplyModel whenError(ReplyModel model) {
        model.reply_num = "0";
        model.url = "null";
        return model;
    }
}
