/*
 * Singleton front end that validates OCR requests and turns a file path or bitmap into bytes for
 * RealTimeOcrRequest. Async methods report problems through the observer, with 4001 for bad input
 * or read failures and 4002 when RuntimeEnvironment.isOppoExp is set. Blocking methods return a
 * 4002 result under that flag, null for missing input or a read failure, or else the recognizeSync
 * result. One engine is shared by all callers.
 */
package com.coloros.cloud.realtimeocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.realtimeocr.request.RealTimeOcrRequest;
import com.coloros.cloud.sdk.realtimeocr.CloudOcrResult;
import com.coloros.cloud.sdk.realtimeocr.IOcrObserver;
import com.coloros.cloud.util.BitmapUtils;
import com.coloros.cloud.util.LogUtil2;
import text.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RealTimeOcrManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile RealTimeOcrManager instance = null;
    private RealTimeOcrRequest engine = new RealTimeOcrRequest();

    public static RealTimeOcrManager getInstance() {
        if (instance == null) {
            synchronized (RealTimeOcrManager.class) {
                if (instance == null) {
                    instance = new RealTimeOcrManager();
                }
            }
        }
        return instance;
    }

    /**
     * Checks run in order: the isOppoExp flag, then a null observer, which is only logged, then a
     * null path. Under the flag with a null observer, the call does nothing.
     */
    public void recognizeFile(Context context, String filePath, String apiKey, String extern, String isStorage, IOcrObserver observer) {
        if (RuntimeEnvironment.isOppoExp) {
            if (observer != null) {
                try {
                    observer.onError(4002, "nonsupport in oversea.");
                } catch (RemoteException e) {
                    LogUtil2.error("RealTimeOcrManager", LogHelper.buildMessage("observer.onError failed. error = ").append(e.getMessage()).toString());
                }
            }
        } else if (observer == null) {
            LogUtil2.error("RealTimeOcrManager", "ocr failed. observer == null");
        } else if (filePath == null) {
            try {
                observer.onError(4001, "bad request, filePath is null");
            } catch (RemoteException e) {
                LogUtil2.error("RealTimeOcrManager", "observer.onError failed. error = " + e.getMessage());
            }
        } else {
            FileInputStream fis = null;
            try {
                try {
                    fis = new FileInputStream(new File(filePath));
                    // available() sizes the buffer to the whole file. For an empty file it is 0,
                    // the read returns 0, and the observer gets 4001 read stream failed.
                    byte[] fileBytes = new byte[fis.available()];
                    if (fis.read(fileBytes) == 0) {
                        try {
                            observer.onError(4001, "read stream failed");
                        } catch (RemoteException e2) {
                            LogUtil2.error("RealTimeOcrManager", "observer.onError failed. error = " + e2.getMessage());
                        }
                    } else {
                        this.engine.recognizeAsync(context, fileBytes, apiKey, extern, isStorage, observer);
                    }
                } catch (IOException e4) {
                    LogUtil2.error("RealTimeOcrManager", "observer.onError failed. IOException = " + e4.getMessage());
                    try {
                        observer.onError(4001, "read file failed");
                    } catch (RemoteException e6) {
                        LogUtil2.error("RealTimeOcrManager", "observer.onError failed. error = " + e6.getMessage());
                    }
                }
            } catch (Throwable th) {
                // Any other throwable, such as a runtime error from the engine, still closes the
                // stream before being rethrown.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e5) {
                        LogHelper.logException(e5, LogHelper.buildMessage("fis.close failed. IOException = "), "RealTimeOcrManager");
                    }
                }
                throw th;
            }
            // On the normal path the stream is closed after recognition is queued or the error is
            // reported. A close failure is only logged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                    LogUtil2.error("RealTimeOcrManager", "fis.close failed. IOException = " + e3.getMessage());
                }
            }
        }
    }

    /**
     * Same checks as recognizeFile, but the bitmap is converted with BitmapUtils instead of being
     * read from disk.
     */
    public void recognizeBitmap(Context context, Bitmap bitmap, String apiKey, String extern, String isStorage, IOcrObserver observer) {
        if (RuntimeEnvironment.isOppoExp) {
            if (observer != null) {
                try {
                    observer.onError(4002, "nonsupport in oversea.");
                } catch (RemoteException e) {
                    LogUtil2.error("RealTimeOcrManager", LogHelper.buildMessage("observer.onError failed. error = ").append(e.getMessage()).toString());
                }
            }
        } else if (observer == null) {
            LogUtil2.error("RealTimeOcrManager", "ocr failed. observer == null");
        } else if (bitmap == null) {
            try {
                observer.onError(4001, "bad request, bitmap is null");
            } catch (RemoteException e2) {
                LogUtil2.error("RealTimeOcrManager", LogHelper.buildMessage("observer.onError failed. error = ").append(e2.getMessage()).toString());
            }
        } else {
            this.engine.recognizeAsync(context, BitmapUtils.bitmapToBytes(bitmap), apiKey, extern, isStorage, observer);
        }
    }

    /**
     * Blocking file variant. A null or empty path returns null with no error code, and so does an
     * IO failure.
     */
    public CloudOcrResult recognizeFileBlocking(Context context, String filePath, String apiKey, String extern, String isStorage) {
        if (RuntimeEnvironment.isOppoExp) {
            CloudOcrResult result = new CloudOcrResult();
            result.mErrorCode = 4002;
            result.mErrMsg = "nonsupport in oversea.";
            return result;
        } else if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            FileInputStream fis = null;
            CloudOcrResult ocrResult = null;
            try {
                try {
                    fis = new FileInputStream(new File(filePath));
                    byte[] fileBytes = new byte[fis.available()];
                    // An empty file reads 0 bytes and skips recognition, so null is returned.
                    if (fis.read(fileBytes) != 0) {
                        ocrResult = this.engine.recognizeSync(context, fileBytes, apiKey, extern, isStorage);
                    }
                } catch (IOException e2) {
                    // The stream is closed here because the return skips the later close. If the
                    // constructor failed, fis is still null.
                    LogUtil2.error("RealTimeOcrManager", "ocr failed. IOException = " + e2.getMessage());
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e3) {
                            LogHelper.logException(e3, LogHelper.buildMessage("fis.close failed. error = "), "RealTimeOcrManager");
                        }
                    }
                    return null;
                }
            } catch (Throwable th) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e5) {
                        LogHelper.logException(e5, LogHelper.buildMessage("fis.close failed. error = "), "RealTimeOcrManager");
                    }
                }
                throw th;
            }
            // Reached only after the constructor succeeded, so fis is non-null here.
            try {
                fis.close();
            } catch (IOException e) {
                LogHelper.logException(e, LogHelper.buildMessage("fis.close failed. error = "), "RealTimeOcrManager");
            }
            return ocrResult;
        }
    }

    /**
     * Blocking bitmap variant: a null bitmap returns null; otherwise the converted bytes go
     * straight to recognizeSync.
     */
    public CloudOcrResult recognizeBitmapBlocking(Context context, Bitmap bitmap, String apiKey, String extern, String isStorage) {
        if (RuntimeEnvironment.isOppoExp) {
            CloudOcrResult result = new CloudOcrResult();
            result.mErrorCode = 4002;
            result.mErrMsg = "nonsupport in oversea.";
            return result;
        } else if (bitmap == null) {
            return null;
        } else {
            return this.engine.recognizeSync(context, BitmapUtils.bitmapToBytes(bitmap), apiKey, extern, isStorage);
        }
    }
}
