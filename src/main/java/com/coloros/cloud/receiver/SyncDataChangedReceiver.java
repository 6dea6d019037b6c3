/*
 * Accepts only the DATA_CHANGED action and maps the "DATA" extra to a canonical module name. For a
 * known module it starts a new thread running BackupNotifyTask, which forwards the change to the
 * Main service when an account is logged in. Reading and mapping the extras happen in onReceive;
 * the login check and the service start run on the new thread.
 */
package com.coloros.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.util.LogUtil2;
import text.LogHelper;

/**
 * Notify Main(Cloud Service) to backup the data which changed
 */
public class SyncDataChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String dataChanged = null;
        boolean needRecovery = false;
        // If reading the extras throws, the exception is logged and the defaults null and false
        // are kept; a null DATA then maps to no module and the broadcast is ignored.
        try {
            dataChanged = intent.getStringExtra("DATA");
            needRecovery = intent.getBooleanExtra("NEED_RECOVERY", false);
        } catch (Exception e) {
            LogHelper.logException(e, new StringBuilder("onReceive get extra from intent error: "), "SyncDataChangedReceiver ");
        }
        LogUtil2.info("SyncDataChangedReceiver ", "onReceive, Got action: " + action + ", DATA = " + dataChanged);
        if ("com.coloros.cloud.action.DATA_CHANGED".equals(action)) {
            String module = normalizeModule(dataChanged);
            if (module != null) {
                LogUtil2.warning("SyncDataChangedReceiver ", "onReceive, MODULE: [" + module + "] DATA_CHANGED!");
                // A fresh thread is started for each accepted broadcast, so onReceive returns
                // without waiting for the login check.
                new Thread(new BackupNotifyTask(this, context, module, needRecovery)).start();
            }
        }
    }

    /**
     * Maps a module alias to its canonical module name, or null if the module is unknown.
     */
    public static String normalizeModule(String module){
        // Matching is exact and case-sensitive: "contacts" and "contact" both give "contact",
        // while "Contacts", an empty string, an unlisted name or null give null.
        String result = null;
        if(module != null){
            if("contacts".equals(module) || "contact".equals(module)){
                result = "contact";
            }else if ("notes".equals(module) || "note".equals(module)){
                result = "note";
            }else if ("calendar".equals(module)){
                result = "calendar";
            }else if ("bookmarks".equals(module) || "bookmark".equals(module)){
                result = "bookmark";
            }else if ("album".equals(module)){
                result = "album";
            }else if ("news".equals(module)){
                result = "news";
            }else if ("record".equals(module)){
                result = "record";
            }else if ("wifi".equals(module)){
                result = "wifi";
            }
        }
        return result;
    }
}
