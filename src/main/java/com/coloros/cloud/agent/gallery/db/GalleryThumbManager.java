/*
 * Runs thumbnail work off the calling thread and reports completion on the main thread. request
 * wraps each ThumbRequest in a ThumbLoadRunnable and queues it on a single-thread executor, so
 * jobs run one at a time in submission order. When the job is done, the runnable calls
 * onThumbLoaded, which posts a message that RequestHandler delivers to the callback on the main
 * looper.
 */
package com.coloros.cloud.agent.gallery.db;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.cloud.util.LogUtil2;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GalleryThumbManager {
    /**
     * One worker thread and an unbounded queue, so submitted jobs wait their turn rather than run
     * in parallel.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
    private Handler handler = new RequestHandler();

    static class SingletonHolder {
        /**
         * Built when SingletonHolder is first touched, so JVM class initialisation makes creation
         * lazy and happen once.
         */
        static GalleryThumbManager instance = new GalleryThumbManager(null);

        SingletonHolder() {
        }
    }

    interface ThumbCallback {
        void onResult(ThumbRequest thumbRequest);
    }

    GalleryThumbManager(ThumbLoadRunnable thumbLoadRunnable) {
    }

    @SuppressLint({"HandlerLeak"})
    private static class RequestHandler extends Handler {
        RequestHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message code 1, the one onThumbLoaded sends, is handled here; other codes go to
            // the default Handler.
            if (1 == msg.what) {
                RequestMessage requestMessage = (RequestMessage) msg.obj;
                ThumbCallback callback;
                if (requestMessage != null) {
                    callback = requestMessage.callback;
                    if (callback != null) {
                        callback.onResult(requestMessage.request);
                    }
                    return;
                }
                LogUtil2.warning("RequestHandler", "handleMessage() msg.obj is empty?");
                return;
            }
            super.handleMessage(msg);
        }
    }

    private static class RequestMessage {
        ThumbRequest request;
        ThumbCallback callback;
        
        RequestMessage() {
        }
    }

    /**
     * Hands the finished request to its callback on the main looper.
     */
    void onThumbLoaded(ThumbRequest request, ThumbCallback callback) {
        RequestMessage requestMessage = new RequestMessage();
        requestMessage.request = request;
        requestMessage.callback = callback;
        this.handler.obtainMessage(1, requestMessage).sendToTarget();
    }

    /**
     * request must be an ImageRequest, since ThumbLoadRunnable casts it; a null callback is
     * allowed and just skips the result post.
     */
    public void request(ThumbRequest request, ThumbCallback callback) {
        if (request != null) {
            ThumbLoadRunnable task = new ThumbLoadRunnable(this, request, callback);
            this.executor.submit(task);
            return;
        }
        LogUtil2.error("GalleryThumbManager", "request, parameters are invalid!");
    }
}
