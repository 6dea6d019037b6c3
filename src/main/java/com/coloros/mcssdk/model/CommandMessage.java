package com.coloros.mcssdk.model;

import com.coloros.mcssdk.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The push service's answer to a command of this app (register, unregister, aliases, tags...);
 * its type is fixed at 4105. The command code says which command it answers, the response code is
 * 0 on success, and the content holds the command's result (the registration id, or a JSON list).
 */
public class CommandMessage extends BaseMessage {
    public static final int COMMAND_REGISTER = 12289;
    public static final int COMMAND_UNREGISTER = 12290;

    private int command;
    private int responseCode;
    private String content;

    @Override
    public int getMessageType() {
        return 4105;
    }

    public int getCommand() {
        return this.command;
    }

    public void setCommand(int i) {
        this.command = i;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(int i) {
        this.responseCode = i;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads the list under listKey of a JSON content such as {"alias":[{"aliasId":"1","aliasName":"a"}]};
     * each entry gives one result of its idKey and nameKey. Content that does not parse gives the
     * entries read before the fault (none when it is not JSON).
     */
    public static List<SubscribeResult> parseToSubscribeResultList(String content, String listKey, String idKey, String nameKey) {
        List<SubscribeResult> list = new ArrayList<>();
        if (content == null || content.isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(content).getJSONArray(listKey);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new SubscribeResult(item.optString(idKey), item.optString(nameKey)));
            }
        } catch (Exception e) {
            LogUtil.error("parseToSubscribeResultList--" + e.getMessage());
        }
        return list;
    }

    @Override
    public String toString() {
        return "CommandMessage{command=" + this.command + ", responseCode=" + this.responseCode + ", content='" + this.content + "', appPackage='" + this.appPackage + "'}";
    }
}
