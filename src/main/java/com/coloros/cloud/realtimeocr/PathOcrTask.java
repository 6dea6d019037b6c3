/*
 * Runnable that performs one asynchronous file OCR call in the background. It passes the stored
 * path and options to recognizeFile with the service's application context.
 */
package com.coloros.cloud.realtimeocr;

import com.coloros.cloud.sdk.realtimeocr.IOcrObserver;

class PathOcrTask implements Runnable {
    final String mExtern;
    final String mIsStorage;
    final String mPath;
    final IOcrObserver observer;
    final String apiKey;
    final OcrServiceStub stub;

    PathOcrTask(OcrServiceStub ocrServiceStub, String path, String apiKey, String extern, String isStorage, IOcrObserver observer) {
        this.stub = ocrServiceStub;
        this.mPath = path;
        this.apiKey = apiKey;
        this.mExtern = extern;
        this.mIsStorage = isStorage;
        this.observer = observer;
    }

    @Override
    public void run() {
        // The upload name is built here, so its log line comes from the background thread.
        RealTimeOcrManager.getInstance().recognizeFile(this.stub.service.getApplicationContext(), this.mPath, this.apiKey, this.stub.buildUploadName(this.mExtern), this.mIsStorage, this.observer);
    }
}
