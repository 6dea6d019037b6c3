package com.coloros.cloud.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the dynamic banner (CloudDynamicBannerView): one page per banner image.
 */
public class CloudViewPager extends ViewPager {

    public CloudViewPager(Context context) {
        super(context);
    }

    public CloudViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
