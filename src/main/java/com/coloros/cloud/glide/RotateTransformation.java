/*
 * Glide bitmap transformation that rotates the whole image by a fixed angle in degrees. The angle
 * is also fed into the disk cache key.
 */
package com.coloros.cloud.glide;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {
    private float degrees = 0;

    public RotateTransformation(float degrees) {
        super();
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                           int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The full source bitmap is rotated; outWidth, outHeight and the pool are not used. With
        // filtering on, 90 degrees turns a 400×300 bitmap into 300×400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(),
                matrix, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds the class name and the angle, so each angle is cached apart.
        messageDigest.update(("com.coloros.cloud.glide.RotateTransformation" + degrees).getBytes(Key.CHARSET));
    }

}
