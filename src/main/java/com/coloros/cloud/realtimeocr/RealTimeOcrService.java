/*
 * Bound service that hands binding clients a single OcrServiceStub for OCR requests.
 */
package com.coloros.cloud.realtimeocr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.sdk.realtimeocr.IOcrService;

public class RealTimeOcrService extends Service {
    IOcrService.Stub binder = new OcrServiceStub(this);

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil2.debug("RealTimeOcrService", "onBind");
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Calls the shared CloudUtils helper to start the service in the foreground on creation.
        com.android.ex.chips.util.CloudUtils.startForegroundSync(this);
    }
}
