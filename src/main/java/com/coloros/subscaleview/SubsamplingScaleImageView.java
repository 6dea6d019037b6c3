/*
 * Loads a photo by uri: setImage first asks the host's memory cache, otherwise decodes on a new
 * thread and posts the result to the main-thread handler, where a load counter drops results of
 * superseded loads. show installs the bitmap fitted and notifies the event listener. Pinch zoom
 * works on a Matrix built from the fitted position at the first zoom, and onTouchEvent pans a
 * zoomed image and arms a delayed long-press message that movement, a second finger or lifting
 * cancels.
 */
package com.coloros.subscaleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/**
 * Full-resolution view of the photo viewer. The image is decoded off the main thread, subsampled
 * to at most twice the view size so large photos fit in memory, rotated by its EXIF tag (or by
 * the out orientation) and kept in the host's memory cache under its uri. Pinch zooms (1x to 4x),
 * one finger drags a zoomed image, a confirmed tap clicks, a long press long-clicks.
 */
public class SubsamplingScaleImageView extends AppCompatImageView {
    /** Scale and center changes (scale: the current zoom, 1 = fitted). */
    public interface OnStateChangedListener {
        void onScaleChanged(float newScale);

        /**
         * scaleBy passes the pinch focus in view pixels as the center, with origin 1.
         */
        void onCenterChanged(PointF newCenter, int origin);
    }

    /** The host's bitmap memory cache. */
    public interface OnMemoryCacheListener {
        /**
         * setImage uses the uri string as key, reading before a decode and adding after one that
         * is still current.
         */
        void addBitmapToMemoryCache(String key, Bitmap bitmap);

        Bitmap getBitmapFromMemoryCache(String key);
    }

    /**
     * This class calls onReady and onImageLoaded together after each shown bitmap, and
     * onImageLoadError when a current decode fails.
     */
    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);

        void onPreviewReleased();
    }

    private static final float MAX_SCALE = 4f;
    /**
     * Sent 600 ms after ACTION_DOWN and removed by a second finger, movement over 2 px or lifting;
     * if it survives, ImageMessageHandler receives it.
     */
    static final int MSG_LONG_CLICK = 1;

    /**
     * The setOnLongClickListener override stores the listener here instead of registering it with
     * View.
     */
    OnLongClickListener longClickListener;
    int touchCount;
    /**
     * Main-looper handler: decode results and errors are posted here, and it carries the
     * long-press message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new ImageMessageHandler(this));
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private OnStateChangedListener stateListener;
    private OnMemoryCacheListener cacheListener;
    private OnImageEventListener eventListener;
    private int outOrientation;
    private float scale = 1f;
    private Bitmap bitmap;
    /**
     * Load generation: setImage and recycle bump it, and a posted result whose id no longer
     * matches is dropped. Example: setImage(A) takes id 1 and setImage(B) id 2; if A finishes
     * last, it is neither cached nor shown.
     */
    private int loadId;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.stateListener = listener;
    }

    public void setOnMemoryCacheListener(OnMemoryCacheListener listener) {
        this.cacheListener = listener;
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.longClickListener = l;
    }

    /** Set only while the long click is performed, so the view does not long-click by itself. */
    void attachLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    /**
     * Also clears long-clickable, which View turns on when given a non-null long-click listener.
     */
    void resetLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        setLongClickable(false);
    }

    /** Rotation in degrees used when the source asks for it (media without readable EXIF). */
    public void setOutOrientation(int orientation) {
        this.outOrientation = orientation;
    }

    public void setImage(ImageSource source) {
        // Bumped before the cache check, so a cache hit also voids any decode still running.
        final int id = ++loadId;
        final String key = source.getUri().toString();
        Bitmap cached = cacheListener != null ? cacheListener.getBitmapFromMemoryCache(key) : null;
        // A recycled cached bitmap cannot be drawn, so it is decoded again.
        if (cached != null && !cached.isRecycled()) {
            show(cached);
            return;
        }
        final Context context = getContext();
        // Twice the larger view side, at least 2048: a 1080x2340 view gives 4680, and an
        // unmeasured 0x0 view gives 2048.
        final int maxSide = Math.max(2 * Math.max(getWidth(), getHeight()), 2048);
        // Each call starts its own thread; an older decode keeps running and is discarded by the
        // id check.
        new Thread(() -> {
            try {
                Bitmap decoded = decode(context, source, maxSide);
                handler.post(() -> {
                    if (id != loadId) {
                        return;
                    }
                    if (cacheListener != null) {
                        cacheListener.addBitmapToMemoryCache(key, decoded);
                    }
                    show(decoded);
                });
            } catch (Exception e) {
                handler.post(() -> {
                    if (id == loadId && eventListener != null) {
                        eventListener.onImageLoadError(e);
                    }
                });
            }
        }, "SubsamplingDecode").start();
    }

    private Bitmap decode(Context context, ImageSource source, int maxSide) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each pass opens a new stream because decoding consumes it.
        try (InputStream in = context.getContentResolver().openInputStream(source.getUri())) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Doubles the sample until the longer side fits: 8000 px with maxSide 2048 gives 8000,
        // 4000, then 2000, so sample 4. Failed bounds leave sizes of -1 and sample 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded;
        try (InputStream in = context.getContentResolver().openInputStream(source.getUri())) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        // A null decode becomes an exception, which setImage reports through onImageLoadError.
        if (decoded == null) {
            throw new IllegalStateException("cannot decode " + source.getUri());
        }
        int rotation = outOrientation;
        // Without external orientation the EXIF tag wins and outOrientation is ignored;
        // getRotationDegrees gives 0 when there is no tag.
        if (!source.isExternalOrientation()) {
            try (InputStream in = context.getContentResolver().openInputStream(source.getUri())) {
                rotation = new ExifInterface(in).getRotationDegrees();
            }
        }
        // A rotation of 90 or 270 swaps the width and height of the copy; multiples of 360 keep
        // the decoded bitmap as is.
        if (rotation % 360 != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(rotation);
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
        }
        return decoded;
    }

    private void show(Bitmap decoded) {
        // Kept for the fit calculation in scaleBy; a null bitmap blocks zooming.
        bitmap = decoded;
        // Reset before the new bitmap is set, so it appears fitted rather than under the old zoom
        // matrix.
        resetScaleAndCenter();
        setImageBitmap(decoded);
        if (eventListener != null) {
            eventListener.onReady();
            eventListener.onImageLoaded();
        }
    }

    /** Back to the fitted image. */
    public void resetScaleAndCenter() {
        scale = 1f;
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Drops the image; a later setImage loads it again. */
    public void recycle() {
        // The bump voids a decode still running; removing handler messages drops already posted
        // results and a pending long press. Only references are cleared; Bitmap.recycle is not
        // called.
        loadId++;
        handler.removeCallbacksAndMessages(null);
        setImageDrawable(null);
        bitmap = null;
        scale = 1f;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        // At scale 3.5 a factor of 1.5 is cut to 4/3.5, so the zoom stops exactly at 4; at a limit
        // nothing happens.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        // Without a bitmap, before a load or after recycle, pinches are ignored.
        if (factor == 1f || bitmap == null) {
            return;
        }
        // On the first zoom, starts from the matrix FIT_CENTER would use: a 1080x1920 view and a
        // 2160x2160 bitmap give fit 0.5, drawn at 1080x1080 and moved down 420.
        if (getScaleType() != ScaleType.MATRIX) {
            float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            matrix.setScale(fit, fit);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * fit) / 2, (getHeight() - bitmap.getHeight() * fit) / 2);
            setScaleType(ScaleType.MATRIX);
        }
        scale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(matrix);
        if (stateListener != null) {
            stateListener.onScaleChanged(scale);
            stateListener.onCenterChanged(new PointF(focusX, focusY), 1);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchCount = 1;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                handler.sendEmptyMessageDelayed(MSG_LONG_CLICK, 600);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchCount = event.getPointerCount();
                handler.removeMessages(MSG_LONG_CLICK);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When pointer 0 lifts, the other finger's position becomes the base, so the next
                // move does not jump.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    // Slop is 2 px of summed x and y distance from the down point: a move of (1.5,
                    // 1) gives 2.5 and cancels the long press.
                    if (Math.abs(lastX - downX) + Math.abs(lastY - downY) > 2) {
                        handler.removeMessages(MSG_LONG_CLICK);
                    }
                    // Only a zoomed, one-finger move pans; the position is still recorded during
                    // pinches, keeping lastX and lastY current.
                    if (scale > 1f && event.getPointerCount() == 1) {
                        matrix.postTranslate(dx, dy);
                        setImageMatrix(matrix);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchCount = 0;
                handler.removeMessages(MSG_LONG_CLICK);
                break;
            default:
                break;
        }
        // Consumes every event, so View's own click and long-click handling never runs from these
        // touches.
        return true;
    }
}
