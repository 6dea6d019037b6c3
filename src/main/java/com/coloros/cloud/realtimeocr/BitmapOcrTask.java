/*
 * Runnable that performs one asynchronous bitmap OCR call off the binder thread. It forwards the
 * caller's bitmap and options with the service's application context and an upload name built by
 * the stub.
 */
package com.coloros.cloud.realtimeocr;

import android.graphics.Bitmap;

import com.coloros.cloud.sdk.realtimeocr.IOcrObserver;

class BitmapOcrTask implements Runnable {
    final Bitmap bitmap;
    final String mExtern;
    final String mIsStorage;
    final IOcrObserver observer;
    final String apiKey;
    final OcrServiceStub stub;

    BitmapOcrTask(OcrServiceStub ocrServiceStub, Bitmap bitmap, String apiKey, String extern, String isStorage, IOcrObserver observer) {
        this.stub = ocrServiceStub;
        this.bitmap = bitmap;
        this.apiKey = apiKey;
        this.mExtern = extern;
        this.mIsStorage = isStorage;
        this.observer = observer;
    }

    @Override
    public void run() {
        // Results and errors reach the caller only through observer.
        RealTimeOcrManager.getInstance().recognizeBitmap(this.stub.service.getApplicationContext(), this.bitmap, this.apiKey, this.stub.buildUploadName(this.mExtern), this.mIsStorage, this.observer);
    }
}
