/*
 * Flashes the background of the list row at the listener's position. It fades a color overlay in,
 * holds it, fades it out, then posts BackgroundSetTask to restore the original background. A
 * timestamp in the view's tag throttles repeated runs on the same view.
 */
package com.coloros.cloud.util;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

class HighlightAnimationTask implements Runnable {

    final ScrollLayoutListener listener;

    HighlightAnimationTask(ScrollLayoutListener listener) {
        this.listener = listener;
    }

    public void run() {
        // The row may be off screen or not yet laid out; the layout manager then returns null and
        // nothing is drawn.
        View view = this.listener.recyclerView.getLayoutManager().findViewByPosition(this.listener.position);
        if (view == null) {
            LogUtil2.warning("SettingsSearchUtils", "view==null");
        } else {
            Object tag = view.getTag();
            // The tag holds the time of the last highlight; skip if it was within 100 ms.
            boolean canShowHighlight = !(tag instanceof Long && System.currentTimeMillis() - (Long) tag <= 100L);

            if (canShowHighlight) {
                Drawable background = view.getBackground();
                int color = this.listener.color;
                AnimationDrawable drawable = new AnimationDrawable();

                int i;
                // Fade-in: 6 frames of 16 ms each with alpha i*255/6, that is 0, 42, 85, 127, 170,
                // 212. Each frame is layered over the old background when there is one.
                for (i = 0; i < 6; ++i) {
                    ColorDrawable cd = new ColorDrawable(color);
                    cd.setAlpha((int) ((double) i * 255.0D / 6.0D));
                    if (background != null) {
                        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, cd});
                        drawable.addFrame(layerDrawable, 16);
                    } else {
                        drawable.addFrame(cd, 16);
                    }
                }

                // The full color is held for 250 ms.
                drawable.addFrame(new ColorDrawable(color), 250);

                // Fade-out: 31 frames of 16 ms each with alpha (31-i)*255/31, running from 255
                // down to 8.
                for (i = 0; i < 31; ++i) {
                    ColorDrawable cd = new ColorDrawable(color);
                    cd.setAlpha((int) ((double) (31 - i) * 255.0D / 31.0D));
                    if (background != null) {
                        LayerDrawable localLayerDrawable = new LayerDrawable(new Drawable[]{background, cd});
                        drawable.addFrame(localLayerDrawable, 16);
                    } else {
                        drawable.addFrame(cd, 16);
                        // Without a background, a transparent frame of 300 ms ends the sequence.
                        if (i == 30) {
                            drawable.addFrame(new ColorDrawable(Color.TRANSPARENT), 300);
                        }
                    }
                }
                if (background != null) {
                    // With a background the frames add up to 96 + 250 + 496 + 150 = 992 ms, just
                    // under the 1000 ms delay before BackgroundSetTask restores it.
                    drawable.addFrame(background, 150);
                }
                drawable.setOneShot(true);
                view.setBackgroundDrawable(drawable);
                drawable.start();
                // Records the start time that the 100 ms check reads on the next run.
                view.setTag(Long.valueOf(System.currentTimeMillis()));
                view.postDelayed(new BackgroundSetTask(this, view, background), 1000L);
            } else {
                LogUtil2.warning("SettingsSearchUtils", "canShowHighLightPreference: false");
            }
        }
    }
}
