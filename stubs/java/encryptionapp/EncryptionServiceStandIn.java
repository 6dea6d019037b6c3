package encryptionapp;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.coloros.encryption.CallbackInterface;
import com.coloros.encryption.EncyptionInterface;
import com.coloros.encryption.ImageInfo;

/**
 * Stand-in for the device's encryption (private safe) service, an outside program that is not
 * rebuilt here (action com.coloros.encryption.EncyptionService, package com.coloros.encryption).
 * Its safe is empty: no photo is in it, so getSafeFile finds none and there is nothing to view,
 * decrypt or delete; it encrypts nothing (-1). The installer that registers it with the host
 * (Robolectric) lives with the tests.
 */
public class EncryptionServiceStandIn extends Service {
    private final EncyptionInterface.Stub binder = new EncyptionInterface.Stub() {
        @Override
        public void deleteTask(String str) {
        }

        @Override
        public int dencryptionTask(String str, String str2, String str3, String str4, String str5, int i, String str6, boolean z) {
            return -1;
        }

        @Override
        public int encryptionTask(String str, int i, boolean z) {
            return -1;
        }

        @Override
        public Bitmap getBitmap(String str, String str2) {
            return null;
        }

        @Override
        public ImageInfo getSafeFile(String source, long size, long thumbSize, String md5, String globalId) {
            return null;
        }

        @Override
        public void registerCallback(CallbackInterface callbackInterface) {
        }

        @Override
        public void savePasswordAndMode(int i, String str) {
        }

        @Override
        public void setStopEncryption(boolean z) {
        }

        @Override
        public String viewTask(String str) {
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
