/*
 * Binder implementation of IOcrService, backed by RealTimeOcrService. The async methods wrap their
 * arguments in BitmapOcrTask or PathOcrTask and return at once, and results reach the observer
 * from a background thread. The blocking methods call RealTimeOcrManager on the calling binder
 * thread and return its result. All four methods turn extern into an upload name with
 * buildUploadName.
 */
package com.coloros.cloud.realtimeocr;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.coloros.cloud.sdk.realtimeocr.CloudOcrResult;
import com.coloros.cloud.sdk.realtimeocr.IOcrObserver;
import com.coloros.cloud.sdk.realtimeocr.IOcrService;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import text.LogHelper;

class OcrServiceStub extends IOcrService.Stub {
    final RealTimeOcrService service;

    OcrServiceStub(RealTimeOcrService printService) {
        this.service = printService;
    }

    /**
     * Prefixes extern with a package-style tag and logs the result. For example, extern scan gives
     * com.coloros.cloud-scan.
     */
    final String buildUploadName(String extern) {
        String uploadName = LogHelper.concat("com.coloros.cloud-", extern);
        LogHelper.logWithValue("uploadName = ", uploadName, "RealTimeOcrService");
        return uploadName;
    }

    @Override
    public void ocrAsync(Bitmap bitmap, String apiKey, String extern, String iSDataStorage, IOcrObserver observer) throws RemoteException {
        LogUtil2.debug("RealTimeOcrService", "===================== mOcrEngine ocr ====================");
        ThreadUtils.runInBackground(new BitmapOcrTask(this, bitmap, apiKey, extern, iSDataStorage, observer));
    }

    /**
     * Blocks the binder thread until recognition returns. A null bitmap yields null rather than an
     * error result.
     */
    @Override
    public CloudOcrResult ocrBlocking(Bitmap bitmap, String apiKey, String extern, String isStorage) throws RemoteException {
        LogUtil2.debug("RealTimeOcrService", "==================== mOcrEngine ocr ====================");
        return RealTimeOcrManager.getInstance().recognizeBitmapBlocking(this.service.getApplicationContext(), bitmap, apiKey, buildUploadName(extern), isStorage);
    }

    @Override
    public void ocrWithPathAsync(String path, String apiKey, String extern, String iSDataStorage, IOcrObserver observer) throws RemoteException {
        LogUtil2.debug("RealTimeOcrService", "==================== mOcrEngine ocrWithPath ====================");
        ThreadUtils.runInBackground(new PathOcrTask(this, path, apiKey, extern, iSDataStorage, observer));
    }

    /**
     * As with ocrBlocking, an empty path yields null rather than an error result.
     */
    @Override
    public CloudOcrResult ocrWithPathBlocking(String path, String apiKey, String extern, String isStorage) throws RemoteException {
        LogUtil2.debug("RealTimeOcrService", "==================== mOcrEngine ocrWithPath ====================");
        return RealTimeOcrManager.getInstance().recognizeFileBlocking(this.service.getApplicationContext(), path, apiKey, buildUploadName(extern), isStorage);
    }
}
