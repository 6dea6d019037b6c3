/*
 * Hosts the shared-album binder: every bind returns the one stub built with this service. onCreate
 * starts foreground sync through CloudUtils, and START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.coloros.cloud.agent.album;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.coloros.cloud.sdk.sharealbum.ICloudAlbumTransfer;

/**
 * 分享相册API管理服务
 */
public class CloudShareAlbumService extends Service {

    private final ICloudAlbumTransfer.Stub transferStub = new CloudAlbumTransferStub(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return transferStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.android.ex.chips.util.CloudUtils.startForegroundSync(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

}
