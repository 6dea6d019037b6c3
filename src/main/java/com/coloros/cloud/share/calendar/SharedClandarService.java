/*
 * A bound Android service that exposes four cloud lookups to other processes through a binder.
 * Each binder method calls one public method of the service. Three of those methods build request
 * headers, get an endpoint URL from DefaultURLFactory, post over OkHttp through HttpClientHelper,
 * and parse the reply. The fourth parses its JSON argument and passes the result to
 * UsersBasicInfoApi. Each lookup returns its data as a string, or null when nothing was parsed. A
 * CloudException is logged and becomes a null result, so remote callers see null instead of an
 * error. No state is kept between calls.
 */
package com.coloros.cloud.share.calendar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.api.UsersBasicInfoApi;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.share.GetBatchAccountInfoResponse;
import com.coloros.cloud.protocol.share.GetCalendarInvitatedStatusResponse;
import com.coloros.cloud.protocol.share.GetLocalSsoidResponse;
import com.coloros.cloud.protocol.share.GetUsersBasicInfoResponse;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.sign.SignUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

public class SharedClandarService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once for the service instance, before onBind hands out any binder.
        CloudUtils.startForegroundSync(this);
    }

    /**
     * Posts an empty body to the calendar_share URL and returns the parsed data cast to String. It
     * returns null when the post fails, throws, or returns a non-success status.
     */
    public String getLocalSsoid() {
        LogUtil2.debug("CalendarLocalSsoidModel", "CalendarLocalSsoidModel.");
        GetLocalSsoidResponse response = null;
        HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        String url = DefaultURLFactory.getInstance().get(65, 0, "calendar_share");
        Response httpResponse = null;
        try {
            httpResponse = HttpClientHelper.getInstance().post(header, url, "");
            // post may return null. Only a successful status is parsed, so a 4xx or 5xx reply
            // leaves response null and the method returns null.
            if (httpResponse != null && httpResponse.isSuccessful()) {
                response = CloudUtils.parseResponse(httpResponse, GetLocalSsoidResponse.class);
            }
        } catch (CloudException e) {
            LogUtil2.error("CalendarLocalSsoidModel", "GetLocalSsoidResponse() failed. error = " + e.getMessage());
        } finally {
            // The finally block also runs when parsing throws, so the OkHttp response is closed on
            // every path.
            CloudUtils.closeQuietly(httpResponse);
        }
        if (null == response) {
            return null;
        }
        return (String) response.getData();
    }

    /**
     * Sends the recipient id and the int type in the request body. The parsed result object is
     * turned back into JSON with Gson, because the binder interface carries only strings.
     */
    public String getCalendarInvitedStatus(String recipientid, int type) {
        LogUtil2.debug("CalendarInvitedStatusModel", "getCalendarInvitatedStatus.");
        GetCalendarInvitatedStatusResponse commonGalleryResponse = null;
        HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        String url = DefaultURLFactory.getInstance().get(64,
                0, "calendar_share");
        GetCalendarInvitatedStatusResponse.GetCalendarInvitatedStatusRequest request =
                new GetCalendarInvitatedStatusResponse.GetCalendarInvitatedStatusRequest(recipientid, type);
        Response httpResponse = null;
        try {
            // The request object's toString output is used as the POST body.
            httpResponse = HttpClientHelper.getInstance().post(header, url, request.toString());
            if (httpResponse != null && httpResponse.isSuccessful()) {
                commonGalleryResponse = CloudUtils.parseResponse(httpResponse,
                        GetCalendarInvitatedStatusResponse.class);
            }
        } catch (CloudException e) {
            LogUtil2.error("CalendarInvitedStatusModel", "GetCalendarInvitatedStatusResponse() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(httpResponse);
        }
        if (null == commonGalleryResponse) {
            return null;
        }
        GetCalendarInvitatedStatusResponse.GetCalendarInvitatedStatusResult resp =
                (GetCalendarInvitatedStatusResponse.GetCalendarInvitatedStatusResult) commonGalleryResponse.getData();
        // If getData is null, Gson produces the text "null", not a Java null.
        return new Gson().toJson(resp);
    }

    /**
     * ids must be a JSON array of Mobile objects. Gson turns it into a list, and UsersBasicInfoApi
     * does the network work. The returned data is sent back as JSON, or null when the API returned
     * null.
     */
    public String getUserBasicInfo(String ids) {
        Gson gson = new Gson();
        ArrayList<GetUsersBasicInfoResponse.Mobile> mobiles =
                gson.fromJson(ids, new TypeToken<ArrayList<GetUsersBasicInfoResponse.Mobile>>() {}.getType());
        CommonGalleryResponse<?> result =
                UsersBasicInfoApi.getUsersBasicInfo(mobiles);
        if (result == null) {
            return null;
        } else {
            return gson.toJson(result.getData());
        }
    }

    /**
     * uids is a JSON array of strings, such as ["a","b"], parsed into a list. The request is
     * signed before it is posted, and the parsed data comes back as JSON, or null on failure.
     */
    public String getBatchAccountInfo(String uids) {
        Gson gson = new Gson();
        ArrayList<String> uidlist = gson.fromJson(uids, new TypeToken<ArrayList<String>>() {}.getType());
        LogUtil2.debug("BatchAccountInfoModel", "getCalendarInvitedStatus.");
        GetBatchAccountInfoResponse commonGalleryResponse = null;
        HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        String url = DefaultURLFactory.getInstance().get(58,
                0, "album_share");
        GetBatchAccountInfoResponse.GetBatchAccountInfoRequest request = new GetBatchAccountInfoResponse.GetBatchAccountInfoRequest(Long
                .parseLong(header.get("OCLOUD-TIMESTAMP")), uidlist);
        // The sign is computed from the fully built request. It must come after construction and
        // before toString, or the posted body goes out without it.
        request.setSign(SignUtil.computeSign(request));
        Response httpResponse = null;
        try {
            httpResponse = HttpClientHelper.getInstance().post(header, url, request.toString());
            if (httpResponse != null && httpResponse.isSuccessful()) {
                commonGalleryResponse = CloudUtils.parseResponse(httpResponse,
                        GetBatchAccountInfoResponse.class);
            }
        } catch (CloudException e) {
            LogUtil2.error("BatchAccountInfoModel", "GetBatchAccountInfoResponse() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(httpResponse);
        }
        if (null == commonGalleryResponse) {
            return null;
        }
        return gson.toJson(commonGalleryResponse.getData());
    }

    /**
     * Runs in the service process. Each remote call is forwarded to the outer service's method, so
     * the network work happens on the binder thread that received the call.
     */
    private class SharedClandarBinder extends SharedCloudCalendar.Stub {
        @Override
        public String getUserBasicInfoFromCloud(String userBasicInfoIn) throws RemoteException {
            return getUserBasicInfo(userBasicInfoIn);
        }

        @Override
        public String getBatchAccountInfoFromCloud(String uids) throws RemoteException {
            return getBatchAccountInfo(uids);
        }

        @Override
        public String getAcceptInvitationStatusFromCloud(String recipientid, int action) throws RemoteException {
            // The incoming action value is passed as the type field of the request.
            return getCalendarInvitedStatus(recipientid, action);
        }

        @Override
        public String getLocalSsiodFromCloud() throws RemoteException {
            return getLocalSsoid();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind request gets a new binder that wraps this same service instance.
        return new SharedClandarBinder();
    }
}
