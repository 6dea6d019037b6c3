/*
 * Runs NetTools diagnostics on a background thread whenever the service is started with an intent
 * carrying an "address" extra. The service cannot be bound. Each start spawns its own thread and
 * its own NetTools, which writes a new timestamped log in the cache "logs" folder that getLogs
 * reads back.
 */
package com.customer.feedback.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.customer.feedback.sdk.nettools.NetTools;

import java.io.File;
import java.util.ArrayList;

public class NetLogService extends Service {

    private Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any onStartCommand call, so NetDiag can always use it.
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String address = "";
            try {
                // getStringExtra gives null when the extra is absent, and NetTools then targets
                // the text "null".
                address = intent.getStringExtra("address");
            } catch (Exception ex) {
                // keep the default address
            }
            Thread thread = new Thread(new NetDiag(address));
            thread.start();
        }
        // A sticky service restarted by the system may get a null intent, which the check above
        // skips without running diagnostics.
        return START_STICKY;
    }

    /**
     * Returns the path of every entry in the logs folder, or an empty list when the folder is
     * missing or unreadable.
     */
    private ArrayList<String> getLogs() {
        ArrayList<String> logs = new ArrayList<>();
        String path = getCachePath();
        File rootDir = new File(path);
        File[] files = rootDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                logs.add(files[i].getPath());
            }
        }
        return logs;
    }

    private String getCachePath() {
        return mContext.getCacheDir().getAbsolutePath() + "/logs/";
    }

    private class NetDiag implements Runnable {
        private String mAddress;
        public NetDiag (String address) {
            mAddress = address;
        }
        @Override
        public void run() {
            new NetTools(mContext).execAll(mAddress);
        }
    }
}
