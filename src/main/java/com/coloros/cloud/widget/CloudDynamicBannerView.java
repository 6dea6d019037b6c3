/*
 * Banner made of a paging image pager, a title and a row of indicator dots, all inflated from one
 * layout. When a page is selected, its position is reduced to an index in pageViews. The title is
 * then taken from that page's BannerTitleTag, and the enabled dot moves from the old index to the
 * new one. startAutoScroll posts BannerAutoScrollTask on the view's handler after one second, and
 * only when pages exist.
 */
package com.coloros.cloud.widget;

import com.coloros.cloud.R;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.coloros.cloud.banner.BannerTitleTag;
import com.coloros.cloud.banner.CloudViewPager;

import java.util.ArrayList;

import text.LogHelper;

public class CloudDynamicBannerView extends LinearLayout implements ViewPager.OnPageChangeListener {
    CloudViewPager viewPager;
    /**
     * Index of the dot that is currently enabled. It is always already reduced modulo the page
     * count.
     */
    int currentPage = 0;
    private ArrayList<ImageView> pageViews = new ArrayList<>();
    private TextView titleView;
    private LinearLayout dotsContainer;
    /**
     * A Handler created with no arguments is bound to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler();
    private Runnable autoScrollRunnable = new BannerAutoScrollTask(this);

    public CloudDynamicBannerView(Context context) {
        super(context);
        init();
    }

    public CloudDynamicBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_cloud_dynamic_banner, this);
        viewPager = findViewById(R.id.banner_view_pager);
        viewPager.setOnPageChangeListener(this);
        dotsContainer = findViewById(R.id.dots_container);
        titleView = findViewById(R.id.banner_title);
    }

    public void startAutoScroll() {
        if (pageViews != null && pageViews.size() > 0) {
            // Posts a single run after 1000 ms. When the list is empty, nothing is scheduled.
            handler.postDelayed(autoScrollRunnable, 1000);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogHelper.debug("onPageScrolled: ", position, "CloudDynamicBannerView");
    }

    @Override
    public void onPageSelected(int position) {
        LogHelper.debug("onPageSelected: ", position, "CloudDynamicBannerView");
        // The modulo lets pager positions run past the page count. For example, with 3 pages,
        // position 7 gives index 1, and a negative position gives index 0.
        int index = (position >= 0) ? (position % pageViews.size()) : 0;
        ImageView currentPage = pageViews.get(index);
        Object tag = currentPage.getTag();
        // The title changes only when the page view carries a BannerTitleTag tag. Otherwise the
        // previous title stays.
        if (tag != null) {
            // Any non-null tag is cast to BannerTitleTag, so a tag of another type throws
            // ClassCastException here.
            BannerTitleTag registerData = (BannerTitleTag) tag;
            titleView.setText(registerData.title);
        }
        // The local currentPage shadows the field, so this.currentPage still holds the old dot
        // index. It must be read before it is overwritten on the last line.
        View previousDot = dotsContainer.getChildAt(this.currentPage);
        if (previousDot != null) previousDot.setEnabled(false);
        View currentDot = dotsContainer.getChildAt(index);
        if (currentDot != null) currentDot.setEnabled(true);
        this.currentPage = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogHelper.debug("onPageScrollStateChanged: ", state, "CloudDynamicBannerView");
    }
}
