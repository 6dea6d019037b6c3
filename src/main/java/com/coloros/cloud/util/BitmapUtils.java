/*
 * These helpers decode, scale, convert and encode bitmaps, and they store the user photo as a
 * fixed-name file in the app's files directory. decodeBitmap decodes twice: first for the bounds
 * only, to choose a power-of-two sample size, then for the pixels. A null input gives back null,
 * or nothing is done, instead of an exception.
 */
package com.coloros.cloud.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.coloros.cloud.CloudApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: decoding at a bounded size, scaling, encoding, and the cached user photo
 * (files/user_photo.png).
 */
public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final String USER_PHOTO_FILE = "user_photo.png";

    private BitmapUtils() {
    }

    /**
     * Decodes the file, subsampled by a power of two so it stays near maxWidth x maxHeight;
     * null when it can't be read.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds of zero or less mean the file could not be read as an image, so the full decode
        // is skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            // For example, a 4000x3000 file with a limit of 1000x1000: the first halving gives
            // 2000x1500 and passes, the next gives 1000x750, which is too short, so the sample is
            // 2 and the decode is 2000x1500.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        // The same options object is reused, so the second decode picks up the computed sample
        // size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * JPEG bytes of the bitmap (quality 100); null for a null bitmap.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, and the floor of 1 keeps createBitmap from
        // getting a size of zero or less.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // A size of zero or less returns the input unchanged instead of being passed on to
        // createScaledBitmap.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Replaces the cached user photo; a null bitmap is ignored.
     */
    public static void saveUserPhoto(Bitmap bitmap) {
        if (bitmap == null || CloudApplication.appContext == null) {
            return;
        }
        File file = new File(CloudApplication.appContext.getFilesDir(), USER_PHOTO_FILE);
        // Opening the stream truncates any earlier file, and PNG ignores the quality value.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil2.error(TAG, "saveUserPhoto failed: " + e);
        }
    }
}
