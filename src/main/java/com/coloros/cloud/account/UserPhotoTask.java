/*
 * Fetches the signed-in user's profile image from the account server and saves it twice: as a
 * bitmap through BitmapUtils and as Base64 text in preferences, keyed by the user name. A request
 * is sent only when a network is connected and both user name and token are non-empty. Each
 * failure along the way is logged or swallowed and leaves the saved photo as it was. The response
 * is closed at the end whichever way the method went.
 */
package com.coloros.cloud.account;

import text.LogHelper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.BitmapUtils;
import com.coloros.cloud.util.PrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

final class UserPhotoTask implements Runnable {
    final Context context;

    UserPhotoTask(Context context) {
        this.context = context;
    }

    public void run() {
        String userName = AccountUtils.getUserName(this.context);
        String token = AccountUtils.getToken(this.context);
        boolean networkAvailable = CloudUtils.hasConnectedNetwork(this.context);
        String imageData = null;
        Response response;
        if (networkAvailable && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)) {
            try {
                Map<String, String> headers = new HashMap<>();
                headers.put("Ext-System", "");
                headers.put("Ext-User", "");
                headers.put("User-Agent", Build.MODEL);
                headers.put("Content-Type", "application/json");
                // The token is the request body. If the post throws, response becomes null and the
                // status check below skips all parsing.
                response = HttpClientHelper.getInstance().post(headers, "https://account.example/GetImage", token);
            } catch (Exception e) {
                LogHelper.logException("getCloudUserPhoto e=", e, "AccountUtil");
                response = null;
            }
            if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                JsonParser parser = new JsonParser();
                String body;
                try {
                    // A failed read leaves body null. The parse below then throws and is caught,
                    // so imageData stays null and nothing is saved.
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    body = null;
                }
                try {
                    JsonObject jsonObject = parser.parse(body).getAsJsonObject();
                    if (jsonObject.has("imageByte")) {
                        imageData = jsonObject.getAsJsonPrimitive("imageByte").getAsString();
                    }
                } catch (Exception e) {
                    LogHelper.logException("ProtocolResponse getCloudUserPhoto error=", e, "AccountUtil");
                }
                // An empty value or the literal "default" skips saving, so the stored photo is
                // only replaced by a real image.
                if (!TextUtils.isEmpty(imageData) && !"default".equals(imageData)) {
                    byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
                    if (bytes != null) {
                        BitmapUtils.saveUserPhoto(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        // Keyed by user name, so each account keeps its own image text.
                        PrefUtils.putString(this.context, userName, imageData);
                    }
                }
            }
        } else {
            response = null;
        }
        // Reached on every path, including when no request was sent and response is null.
        CloudUtils.closeQuietly(response);
    }
}
