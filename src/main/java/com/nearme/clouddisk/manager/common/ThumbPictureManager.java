/*
 * Loads cloud-disk thumbnails into ImageViews with Glide, choosing between a downloaded local copy
 * and a signed server thumbnail URL. loadCdImg checks the local file against the cloud MD5 and
 * either shows it or falls back to loadImgRetry. loadImgRetry builds the URL on the disk IO
 * executor through generateThumbUrl and getThumbUrl, then glideLoad runs the request on the main
 * thread. Each async step compares the view's picture_tag with the entity id so a recycled view is
 * not filled with another file's image. Failures pass through dealLoadError and retry with a fresh
 * signature until a LoadImageTryTimesBean runs out.
 */
package com.nearme.clouddisk.manager.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.coloros.cloud.R;
import com.coloros.cloud.glide.CloudRequestManager;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.image.loader.GlideImageLoader;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.RouterMsgBean;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.util.CloudDiskPathHelper;
import com.nearme.clouddisk.util.CloudDiskTextUtil;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import text.LogHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 云盘缩略图加载工具类
 */
public class ThumbPictureManager {
    private static final String THUMB_PATH = "%s/media/v1/getThumbnail";
    /**
     * Sent as the "r" query parameter on every thumbnail URL built by getThumbUrl.
     */
    private static final int DEAFAULT_PICTURE_R = 0;
    private static final String KEY_SIGN = "sign";
    private static final String KEY_FILE_ID = "fileId";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_FILE_TYPE = "fileType";
    private static final String KEY_BUCKET = "bucket";
    private static final String KEY_W = "w";
    private static final String KEY_H = "h";
    private static final String KEY_R = "r";
    /**
     * Thumbnail edge sizes in pixels, converted from 25dp and 180dp once at class load;
     * loadLocalImage compares thumbSize against the large value to pick its Glide setup.
     */
    public static final int DEAFAULT_SMALL_PICTURE_SIZE = ResourceUtil.dip2px(25f);
    public static final int DEAFAULT_LARGE_PICTURE_SIZE = ResourceUtil.dip2px(180f);
    private static final String TAG = "ThumbPictureManager";

    /**
     * Receives the outcome of dealLoadError; is403 is true only when a nested HttpException
     * carried status 403, the expired-signature case.
     */
    interface OnFailCallback {
        void onFail(boolean is403);
    }

    /**
     * Delivers a freshly built thumbnail URL, which may be null, back from the disk IO thread.
     */
    private interface ThumbUrlCallBack {
        void thumbUrlAddress(String url);
    }

    /**
     * Walks two levels of Glide causes to find HTTP status codes. For each top-level cause that is
     * a GlideException, each of its causes is treated as a GlideException, and the first
     * HttpException among that one's causes is inspected before the inner scan breaks. A 403
     * anywhere sets isSignTimeout. A 507 clears the stored router message. The callback fires in
     * both outcomes, so callers always get a retry chance. When e is null it only logs and
     * returns, which means no retry is scheduled.
     */
    static void dealLoadError(GlideException e, OnFailCallback callback) {
        if (e == null) {
            LogUtil2.error(TAG, "GlideException is null");
            return;
        }
        //分析错误信息正文内容是否为密钥已过期(403)
        boolean isSignTimeout = false;
        List<Throwable> exceptions = e.getCauses();
        if (exceptions != null && exceptions.size() != 0) {
            for (Throwable throwable : exceptions) {
                //Glide异常对象
                if (throwable instanceof GlideException) {
                    GlideException subException = (GlideException) throwable;
                    Iterator<Throwable> iterator = subException.getCauses().iterator();
                    while (iterator.hasNext()) {
                        subException = (GlideException) iterator.next();
                        for (Throwable httpThrowable : subException.getCauses()) {
                            //HTTP异常对象
                            if (httpThrowable instanceof HttpException) {
                                HttpException httpException = (HttpException) httpThrowable;
                                if (httpException.getStatusCode() == 403) {
                                    isSignTimeout = true;
                                }
                                if (httpException.getStatusCode() == 507) {
                                    UserMsgManager.getInstance().setRouterMsg(null);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        //如果是密钥已过期，则直接回调，由调用方重新获取密钥后再继续加载
        if (isSignTimeout) {
            // An expired signature is reported synchronously on the calling thread (Glide's
            // callback thread) so the caller can request a new signature straight away.
            callback.onFail(true);
        } else {
            //其他错误在磁盘IO线程回调
            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(false);
                }
            });
        }
    }

    /**
     * Null-tolerant wrapper so generateThumbUrl can be called without a listener.
     */
    private static void dealThumbUrlCallBack(final ThumbUrlCallBack callBack, String url) {
        if (callBack != null) {
            callBack.thumbUrlAddress(url);
        }
    }

    /**
     * Builds a signed thumbnail URL on the disk IO executor and writes it onto the entity before
     * notifying the callback. That order matters: glideLoad ignores the url argument and re-reads
     * entity.getThumbUrl(thumbSize), so the setter must run first. makeInvalid is forwarded to
     * getSignature, which is how a retry after failure asks for a new signature. A null entity
     * reports a null URL immediately on the calling thread.
     */
    private static void generateThumbUrl(final CloudFileEntity entity, final boolean makeInvalid, final ThumbUrlCallBack callBack) {
        if (entity == null) {
            LogUtil2.error(TAG, "the entity is null");
            dealThumbUrlCallBack(callBack, null);
            return;
        }
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                RouterMsgBean routerMsg = UserMsgManager.getInstance().getRouterMsg();
                String signature = UserMsgManager.getInstance().getSignature(makeInvalid);

                // getThumbUrl may return null here; that null is still stored and passed on, and
                // the loader then shows only the placeholder.
                String thumbUrl = getThumbUrl(routerMsg, signature, entity.getFileId(), entity.getTitle(), entity.getServerThumbFileType());
                entity.setThumbUrl(thumbUrl);
                dealThumbUrlCallBack(callBack, thumbUrl);

                LogUtil2.debug(TAG, String.format("the download thumb url = %s", thumbUrl));
            }
        });
    }

    /**
     * Same URL-building scheme as the CloudFileEntity overload, for transfer-list entities used by
     * loadManagerThumb; the callback still runs on the disk IO thread.
     */
    private static void generateThumbUrl(final CloudFileTransEntity entity, final boolean makeInvalid, final ThumbUrlCallBack callBack) {
        if (entity == null) {
            LogUtil2.error(TAG, "the entity is null");
            dealThumbUrlCallBack(callBack, null);
        }
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                RouterMsgBean routerMsg = UserMsgManager.getInstance().getRouterMsg();
                String signature = UserMsgManager.getInstance().getSignature(makeInvalid);

                String thumbUrl = getThumbUrl(routerMsg, signature, entity.getFileId(), entity.getTitle(), entity.getServerThumbFileType());
                entity.setThumbUrl(thumbUrl);
                dealThumbUrlCallBack(callBack, thumbUrl);

                LogUtil2.debug(TAG, String.format("the updownload thumb url = %s", thumbUrl));
            }
        });
    }

    /**
     * Builds the thumbnail URL from the router message and signature. It returns null if the
     * router message is null, if its PC address list is empty, or if the first address or the
     * signature is empty. Only the first address is used. Parameters are sign, fileId, fileName,
     * fileType, bucket and r=0, joined onto the endpoint by CloudDiskTextUtil.mergeUrl.
     */
    public static String getThumbUrl(RouterMsgBean routerMsg, String signature, String fileId, String title, int fileType) {
        if (routerMsg == null) {
            LogUtil2.error(TAG, "routerMsg is null");
            return null;
        }
        String bucket = routerMsg.getBucket();
        List<String> list = routerMsg.getPcAddress();
        if (CloudUtils.isEmpty(list)) {
            LogUtil2.error(TAG, "pcAddress is empty");
            return null;
        }
        String address = list.get(0);
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(signature)) {
            LogUtil2.error(TAG, String.format("hostName = %s or signature = %s, is empty", address, signature));
            return null;
        }

        Map<String, String> params = LogHelper.mapOf(KEY_SIGN, signature, KEY_FILE_ID, fileId);
        // A non-empty title is URL-encoded before it becomes fileName; an empty or null title is
        // put in unchanged.
        if (!TextUtils.isEmpty(title)) {
            params.put(KEY_FILE_NAME, CloudUtils3.urlEncode(title));
        } else {
            params.put(KEY_FILE_NAME, title);
        }
        params.put(KEY_FILE_TYPE, String.valueOf(fileType));
        params.put(KEY_BUCKET, bucket);
        params.put(KEY_R, String.valueOf(DEAFAULT_PICTURE_R));

        return CloudDiskTextUtil.mergeUrl(String.format(THUMB_PATH, address), params);
    }

    /**
     * Reports false for a dead activity rather than asking Glide, so callers never touch the
     * request manager of a finished activity.
     */
    public static boolean isGlidePaused(Activity activity) {
        if (CloudDiskUtil.checkActivityIsAlive(activity)) {
            return CloudUtils.getGlideManagerForActivity(activity).isPaused();
        }
        return false;
    }

    /**
     * Convenience overload with no result callback.
     */
    public static void loadCdImg(Activity activity, final CloudFileEntity entity, final String downloadPath, final ImageView imageView, Drawable placeHolder, int thumbSize, boolean isConvert2Bitmap, int mMaxTryCount, Transformation<Bitmap>[] transformations) {
        loadCdImg(activity, entity, downloadPath, imageView, placeHolder, thumbSize, isConvert2Bitmap, mMaxTryCount, transformations, null);
    }

    /**
     * Entry point for cloud-file thumbnails. It tags the view with the entity id, then picks a
     * source. If a local download exists, the MD5 cache keyed by path is trusted only when the
     * cached size and modification time match the file. A matching cached MD5 loads the local
     * file, and a mismatch goes remote. A stale or missing cache entry is recomputed on the disk
     * IO thread. Without a local file the remote thumbnail is used. Nothing loads if the activity
     * is dead or the entity or view is null.
     */
    public static void loadCdImg(Activity activity, final CloudFileEntity entity, final String downloadPath, final ImageView imageView, Drawable placeHolder, int thumbSize, boolean isConvert2Bitmap, int mMaxTryCount, Transformation<Bitmap>[] transformations, LoadPicResultCall loadPicResultCall) {
        if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
            return;
        }
        if (entity != null && imageView != null) {
            // This tag is the guard every later async step checks; if the view is rebound to
            // another entity before a load finishes, that load is dropped.
            imageView.setTag(R.id.picture_tag, entity.getId());
            // Only a weak reference travels into the retry chain, so pending thumbnail work does
            // not keep a finished activity reachable.
            final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
            final File finalFile = !TextUtils.isEmpty(downloadPath) ? new File(downloadPath) : null;
            if (finalFile != null && finalFile.exists()) {
                final LruCache md5CheckCache = MD5CheckFileManager.getMD5CheckCache();
                MD5CheckFileManager.FileCacheBean fileCacheBean = (MD5CheckFileManager.FileCacheBean) md5CheckCache.get(downloadPath);
                final String cloudMD5 = entity.getMd5();
                // A cache entry is reused only while size and lastModified both still match; any
                // change to the file, for example by a download that is still growing, forces the
                // MD5 to be recomputed.
                if (fileCacheBean == null || fileCacheBean.mFileSize != finalFile.length() || fileCacheBean.mLastModifyTime != finalFile.lastModified()) {
                    CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                        @Override
                        public void run() {
                            //如果云端和本地文件长度一样，认为文件下载完成，渲染本地图片的封面图
                            if (entity.getSize() == finalFile.length()) {
                                ThumbPictureManager.loadLocalImage(activity, entity, downloadPath, imageView, placeHolder, thumbSize, transformations, loadPicResultCall);
                            }
                            String fileMD5 = com.coloros.cloud.util.CloudUtils.md5OfFile(finalFile);
                            // The fresh hash is cached with the current size and time so the next
                            // bind of the same path can skip hashing.
                            md5CheckCache.put(downloadPath, new MD5CheckFileManager.FileCacheBean(finalFile.length(), finalFile.lastModified(), fileMD5));
                            if (!TextUtils.equals(fileMD5, cloudMD5)) {
                                loadImgRetry(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, false, new LoadImageTryTimesBean(mMaxTryCount), transformations, loadPicResultCall);
                            }
                        }
                    });
                } else if (TextUtils.equals(fileCacheBean.fileMD5, cloudMD5)) {
                    loadLocalImage(activity, entity, downloadPath, imageView, placeHolder, thumbSize, transformations, loadPicResultCall);
                } else {
                    loadImgRetry(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, false, new LoadImageTryTimesBean(mMaxTryCount), transformations, loadPicResultCall);
                }
            } else {
                loadImgRetry(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, false, new LoadImageTryTimesBean(mMaxTryCount), transformations, loadPicResultCall);
            }
            return;
        }
        LogUtil2.error(TAG, "");
    }

    /**
     * Shows a downloaded file through Glide on the main thread, if the view still belongs to this
     * entity. For the large size it loads a GIF when the entity is a GIF (keeping memory caching
     * on) or a plain bitmap. Any other size always loads a cross-faded bitmap. loadSuccess is
     * reported as soon as the request is issued, not when Glide finishes decoding.
     */
    private static void loadLocalImage(Activity activity, CloudFileEntity entity, String imgPath, ImageView imageView, Drawable placeHolder, int thumbSize, Transformation<Bitmap>[] transformations, LoadPicResultCall loadPicResultCall) {
        if (TextUtils.equals(entity.getId(), (String) imageView.getTag(R.id.picture_tag))) {
            CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is checked again on the main thread because it can finish
                    // between posting and running this task.
                    if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                        return;
                    }
                    if (thumbSize == ThumbPictureManager.DEAFAULT_LARGE_PICTURE_SIZE) {
                        boolean isGif = entity.isGif();
                        CloudRequestManager glideManager = CloudUtils.getGlideManagerForActivity(activity);
                        GlideRequestBuilder builder;
                        if (isGif) {
                            builder = glideManager.asGif()
                                    .setPlaceholder(placeHolder)
                                    .setSkipMemory(false);
                        } else {
                            builder = glideManager.asBitmap()
                                    .setPlaceholder(placeHolder);
                        }
                        if (transformations != null) {
                            builder = builder.transforms(transformations);
                        }
                        GlideImageLoader.loadInto(builder, imgPath, imageView);
                    } else {
                        GlideRequestBuilder<Bitmap> bitmapBuilder = CloudUtils.getGlideManagerForActivity(activity)
                                .asBitmap()
                                .setPlaceholder(placeHolder)
                                .transition(BitmapTransitionOptions.withCrossFade());
                        if (transformations != null) {
                            bitmapBuilder = bitmapBuilder.transforms(transformations);
                        }
                        GlideImageLoader.loadInto(bitmapBuilder, imgPath, imageView, true);
                    }
                    if (loadPicResultCall != null) {
                        loadPicResultCall.loadSuccess();
                    }
                }
            });
        }
    }

    /**
     * Attempts one remote load if the shared try counter allows it and the activity is still
     * alive; each call consumes one try from tryTimesBean. A cached URL is reused unless
     * makeInvalid is set; otherwise a new URL, with a new signature when makeInvalid is true, is
     * generated first. Example with maxTryCount 2: the first call sees 2, leaving 1; a failure
     * retries and sees 1, leaving 0; a second failure sees 0 and stops, so at most two requests
     * run.
     */
    static void loadImgRetry(final WeakReference<Activity> activityWeakReference, final CloudFileEntity entity, final ImageView imageView, final Drawable placeHolder, final int thumbSize, final boolean isConvert2Bitmap, final boolean makeInvalid, final LoadImageTryTimesBean tryTimesBean, final Transformation<Bitmap>[] transformations, final LoadPicResultCall loadPicResultCall) {
        if (tryTimesBean.isNeedRetry() && CloudDiskUtil.checkActivityIsAlive(activityWeakReference.get())) {
            if (!TextUtils.isEmpty(entity.getThumbUrl(thumbSize)) && !makeInvalid) {
                glideLoad(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, tryTimesBean, transformations, loadPicResultCall);
            } else {
                generateThumbUrl(entity, makeInvalid, new ThumbUrlCallBack() {
                    @Override
                    public void thumbUrlAddress(String url) {
                        glideLoad(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, tryTimesBean, transformations, loadPicResultCall);
                    }
                });
            }
        }
    }

    /**
     * Issues the Glide request for the entity's thumbnail URL on the main thread. It checks the
     * view tag first, shows only the placeholder for an empty URL, and attaches listeners that
     * report the result and trigger retries. The activity is taken from the weak reference once,
     * before posting, and checked for liveness inside the posted task.
     */
    private static void glideLoad(final WeakReference<Activity> activityWeakReference, final CloudFileEntity entity, final ImageView imageView, final Drawable placeHolder, final int thumbSize, final boolean isConvert2Bitmap, final LoadImageTryTimesBean tryTimesbean, final Transformation<Bitmap>[] transformations, final LoadPicResultCall loadPicResultCall) {
        final Activity activity = activityWeakReference.get();
        final String thumbUrl = entity.getThumbUrl(thumbSize);
        LogUtil2.debug(TAG, "glideLoad thumbSize = " + thumbSize);
        LogUtil2.debug(TAG, "glideLoad thumbUrl = " + thumbUrl);
        if (TextUtils.equals(entity.getId(), (String) imageView.getTag(R.id.picture_tag))) {
            CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                        return;
                    }
                    if (TextUtils.isEmpty(thumbUrl)) {
                        CloudUtils.getGlideManagerForActivity(activity)
                                .loadDrawable(placeHolder)
                                .into(imageView);
                        return;
                    }
                    CloudRequestManager requestManager = CloudUtils.getGlideManagerForActivity(activity);
                    GlideRequestBuilder builder;
                    // A GIF request is used only when a downloaded copy of the file exists and the
                    // caller did not force bitmaps; in every other case the thumbnail is decoded
                    // as a bitmap.
                    String downloadPath = CloudDiskPathHelper.searchEntityDownloadPath(entity);
                    File file = null;
                    if (!TextUtils.isEmpty(downloadPath)) {
                        file = new File(downloadPath);
                    }
                    if (entity.isGif() && !isConvert2Bitmap && file != null && file.exists()) {
                        builder = requestManager
                                .asGif()
                                .setPlaceholder(placeHolder)
                                .setSkipMemory(false)
                                .listener(new RequestListener<GifDrawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                                boolean isFirstResource) {
                                        // e may be null, as the Nullable annotation allows;
                                        // dealLoadError then logs and returns without a callback,
                                        // so no retry happens.
                                        if (e != null) {
                                            LogUtil2.warning(TAG, LogHelper.startMessage("glideLoad gif failed: ").append(e.getMessage()).toString());
                                        }
                                        // Failure handling is skipped when the view has been
                                        // rebound, so a late error for an old entity does not
                                        // restart loading into a view now showing something else.
                                        if (TextUtils.equals(entity.getId(), (String) imageView.getTag(R.id.picture_tag))) {
                                            if (loadPicResultCall != null) {
                                                loadPicResultCall.loadFail();
                                            }
                                            dealLoadError(e, new OnFailCallback() {
                                                @Override
                                                public void onFail(boolean is403) {
                                                    // The retry keeps isConvert2Bitmap false and sets
                                                    // makeInvalid true, forcing a new URL and signature
                                                    // on the next attempt while keeping the same try
                                                    // counter.
                                                    loadImgRetry(activityWeakReference, entity, imageView, placeHolder, thumbSize, false, true, tryTimesbean, transformations, loadPicResultCall);
                                                }
                                            });
                                        }
                                        // Returning false lets Glide go on with its normal failure
                                        // handling for the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                                                   DataSource dataSource, boolean isFirstResource) {
                                        LogUtil2.verbose(TAG, LogHelper.startMessage("onResourceReady title = ").append(entity.getTitle()).toString());

                                        if (TextUtils.equals(entity.getId(), (String) imageView.getTag(R.id.picture_tag))) {
                                            if (loadPicResultCall != null) {
                                                loadPicResultCall.loadSuccess();
                                            }
                                        }

                                        // Returning false lets Glide set the resource on the view
                                        // itself; the listener only observes the result.
                                        return false;
                                    }
                                });
                    } else {
                        builder = requestManager
                                .asBitmap()
                                .setPlaceholder(placeHolder)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                                boolean isFirstResource) {
                                        if (e != null) {
                                            LogUtil2.warning(TAG, LogHelper.startMessage("glideLoad bitmap failed: ").append(e.getMessage()).toString());
                                        }
                                        if (TextUtils.equals(entity.getId(), (String) imageView.getTag(R.id.picture_tag))) {
                                            if (loadPicResultCall != null) {
                                                loadPicResultCall.loadFail();
                                            }
                                            dealLoadError(e, new OnFailCallback() {
                                                @Override
                                                public void onFail(boolean is403) {
                                                    // After a bitmap failure the retry passes
                                                    // isConvert2Bitmap true, so later attempts for this
                                                    // entity stay on the bitmap path.
                                                    loadImgRetry(activityWeakReference, entity, imageView, placeHolder, thumbSize, true, true, tryTimesbean, transformations, loadPicResultCall);
                                                }
                                            });
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                                   DataSource dataSource, boolean isFirstResource) {
                                        LogUtil2.verbose(TAG, LogHelper.startMessage("onResourceReady title = ").append(entity.getTitle()).toString());

                                        if (TextUtils.equals(entity.getId(), (String) imageView.getTag(R.id.picture_tag))) {
                                            if (loadPicResultCall != null) {
                                                loadPicResultCall.loadSuccess();
                                            }
                                        }

                                        return false;
                                    }
                                });
                    }
                    // Caller transformations are applied after the listener is set, for both GIF
                    // and bitmap builders.
                    if (transformations != null) {
                        builder = builder.transforms(transformations);
                    }
                    builder.loadString(thumbUrl)
                            .into(imageView);
                }
            });
        }
    }

    /**
     * Starts thumbnail loading for a transfer-list entity, with a fresh try counter of
     * mMaxTryCount. A cached URL is used unless makeInvalid is set; otherwise the URL is
     * regenerated first. Failures call back into this method with makeInvalid true and the
     * remaining try count.
     */
    public static void loadManagerThumb(final WeakReference<Activity> activityWeakReference, final CloudFileTransEntity entity, final ImageView imageView, final Drawable placeHolder, final int thumbSize, final boolean isConvert2Bitmap, final boolean makeInvalid, final int mMaxTryCount, final Transformation<Bitmap>[] transformations) {

        if (!CloudDiskUtil.checkActivityIsAlive(activityWeakReference.get())) {
            return;
        }

        if (!TextUtils.isEmpty(entity.getThumbUrl(thumbSize)) && !makeInvalid) {
            loadManagerThumbInner(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, new LoadImageTryTimesBean(mMaxTryCount), transformations);
        } else {
            generateThumbUrl(entity, makeInvalid, new ThumbUrlCallBack() {
                @Override
                public void thumbUrlAddress(String url) {
                    loadManagerThumbInner(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, new LoadImageTryTimesBean(mMaxTryCount), transformations);
                }
            });
        }
    }

    /**
     * Main-thread Glide load for a transfer entity, gated on the try counter and a live activity.
     * Unlike loadCdImg it does not set the view tag; the caller must already have set picture_tag
     * to String.valueOf(entity.get_id()), or nothing loads. Here the GIF path depends only on
     * isGif and isConvert2Bitmap, with no local-file check.
     */
    public static void loadManagerThumbInner(WeakReference<Activity> activityWeakReference, final CloudFileTransEntity entity, final ImageView imageView, final Drawable placeHolder, final int thumbSize, final boolean isConvert2Bitmap, final LoadImageTryTimesBean tryTimesBean, final Transformation<Bitmap>[] transformations) {
        final Activity activity = activityWeakReference.get();
        if (tryTimesBean.isNeedRetry() && CloudDiskUtil.checkActivityIsAlive(activity)) {
            final String thumbUrl = entity.getThumbUrl(thumbSize);
            LogUtil2.debug(TAG, "thumbUrl = " + thumbUrl);
            LogUtil2.debug(TAG, "tryTimesBean" + tryTimesBean.tryTimes);
            if (TextUtils.equals(String.valueOf(entity.get_id()), (String) imageView.getTag(R.id.picture_tag))) {
                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(thumbUrl)) {
                            CloudUtils.getGlideManagerForActivity(activity)
                                    .loadDrawable(placeHolder)
                                    .into(imageView);
                            return;
                        }
                        CloudRequestManager requestManager = CloudUtils.getGlideManagerForActivity(activity);
                        GlideRequestBuilder builder;

                        if (entity.isGif() && !isConvert2Bitmap) {
                            builder = requestManager
                                    .asGif()
                                    .setPlaceholder(placeHolder)
                                    .setSkipMemory(false)
                                    .listener(new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                                    boolean isFirstResource) {
                                            if (e != null) {
                                                LogUtil2.warning(TAG, LogHelper.startMessage("glideLoad gif failed: ").append(e.getMessage()).toString());
                                            }
                                            if (TextUtils.equals(String.valueOf(entity.get_id()), (String) imageView.getTag(R.id.picture_tag))) {
                                                dealLoadError(e, new OnFailCallback() {
                                                    @Override
                                                    public void onFail(boolean is403) {
                                                        // A new counter is built from the remaining
                                                        // tryTimes, which isNeedRetry already lowered. With
                                                        // maxTryCount 2 this gives attempts at 2 and 1, then
                                                        // a refusal at 0.
                                                        loadManagerThumb(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, true, tryTimesBean.tryTimes, transformations);
                                                    }
                                                });
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                                                       DataSource dataSource, boolean isFirstResource) {
                                            TextUtils.equals(entity.getGlobalId(), (String) imageView.getTag(R.id.picture_tag));
                                            return false;
                                        }
                                    });
                        } else {
                            builder = requestManager
                                    .asBitmap()
                                    .setPlaceholder(placeHolder)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                                    boolean isFirstResource) {
                                            if (e != null) {
                                                LogUtil2.warning(TAG, LogHelper.startMessage("glideLoad bitmap failed: ").append(e.getMessage()).toString());
                                            }
                                            if (TextUtils.equals(String.valueOf(entity.get_id()), (String) imageView.getTag(R.id.picture_tag))) {
                                                dealLoadError(e, new OnFailCallback() {
                                                    @Override
                                                    public void onFail(boolean is403) {
                                                        loadManagerThumb(activityWeakReference, entity, imageView, placeHolder, thumbSize, isConvert2Bitmap, true, tryTimesBean.tryTimes, transformations);
                                                    }
                                                });
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                                       DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    });
                        }
                        if (transformations != null) {
                            builder = builder.transforms(transformations);
                        }
                        builder.loadString(thumbUrl)
                                .into(imageView);
                    }
                });
            }
        } else {
            // Reached when the retry budget is spent or the activity is gone; only a log line is
            // written, and the view keeps its current content.
            LogHelper.appendAndLog(LogHelper.startMessage("isNeedRetry"), tryTimesBean.isNeedRetry(), TAG);
        }
    }

    /**
     * Pauses every Glide request of this activity's request manager, and does nothing for a dead
     * activity; resumeGlide undoes it.
     */
    public static void pauseGlide(Activity activity) {
        if (CloudDiskUtil.checkActivityIsAlive(activity)) {
            RequestManager requestManager = CloudUtils.getGlideManagerForActivity(activity);
            LogUtil2.debug(TAG, "pauseGlide");
            requestManager.pauseRequests();
        }
    }

    public static void resumeGlide(Activity activity) {
        if (CloudDiskUtil.checkActivityIsAlive(activity)) {
            RequestManager requestManager = CloudUtils.getGlideManagerForActivity(activity);
            LogUtil2.debug(TAG, "resumeGlide");
            requestManager.resumeRequests();
        }
    }

    /**
     * Shows a small overlay icon for GIF or video MIME types and hides the view for anything else.
     * The GIF check runs first, so a type matching both gets the GIF icon. The image resource is
     * set only when the icon is visible.
     */
    public static void setIconLabel(ImageView imageView, String selectedMimeType) {
        int iconRes = -1;
        boolean isVisible = true;
        if (CloudUtils3.isGifFile(selectedMimeType)) {
            iconRes = R.drawable.cloud_picture_icon_gif;
        } else if (CloudUtils3.isVideoMimeType(selectedMimeType)) {
            iconRes = R.drawable.cloud_picture_icon_video;
        } else {
            isVisible = false;
        }
        imageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            imageView.setImageResource(iconRes);
        }
    }

    /**
     * Retry budget shared by reference across one retry chain; loadManagerThumbInner reads
     * tryTimes directly to seed the next counter.
     */
    static class LoadImageTryTimesBean {
        int tryTimes = 0;

        public LoadImageTryTimesBean(int maxTryCount) {
            this.tryTimes = maxTryCount;
        }

        private void decrement() {
            tryTimes--;
        }

        /**
         * Checks the budget and then consumes one try, even when the answer is false, so tryTimes
         * keeps dropping below zero on further calls; a bean built with 0 allows no attempt.
         */
        public boolean isNeedRetry() {
            boolean isNeedRetry = tryTimes > 0;
            decrement();

            return isNeedRetry;
        }
    }

    /**
     * Optional result listener for loadCdImg. loadLocalImage calls loadSuccess right after issuing
     * its request, while glideLoad calls loadSuccess or loadFail from Glide's callbacks, and only
     * while the view still shows the entity.
     */
    public interface LoadPicResultCall {
        void loadSuccess();

        void loadFail();
    }
}
