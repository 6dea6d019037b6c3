/*
 * Hosts a paged banner with a dot indicator, a close button and an action button, and can advance
 * the pages on a timer. Banners passed to setBanners go to the inner adapter, which falls back to
 * one built-in item when the list is empty. startAutoScroll posts message 0 to AutoScrollHandler.
 * Each tick advances currentPage, wraps it at the page count, moves both indicator and pager, and
 * reposts itself after scrollInterval ms until stopAutoScroll removes it. Setters store state and
 * call notifyChanged, and onBindViewHolder reapplies all of it to the freshly found views.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceViewHolder;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.banner.BannerItem;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.EnvConfig;
import com.heytap.nearx.uikit.widget.NearPageIndicator;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class CloudBannerPreference extends NearPreference {

    /**
     * Package-private so AutoScrollHandler can move it; null until the first bind, and replaced on
     * every bind.
     */
    ViewPager viewPager;
    NearPageIndicator pageIndicator;
    private BannerPagerAdapter adapter;
    private Handler autoScrollHandler;
    private View.OnClickListener bannerClickListener;
    private View.OnClickListener imageClickListener;
    /**
     * Index of the shown page, shared by the handler and onBindViewHolder; a bind restores it so a
     * rebind does not jump back to page 0.
     */
    int currentPage;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private NearPageIndicator.OnPageClickListener dotClickListener;
    /**
     * Delay in ms between ticks after the first one; set to 3000 in init, and setScrollInterval
     * never lets it drop below 2000.
     */
    private int scrollInterval;
    /**
     * Guards start and stop so repeated calls neither stack tick chains nor touch the handler
     * needlessly.
     */
    private boolean autoScrolling;
    /**
     * One of the View visibility constants, applied to the close button on each bind.
     */
    private int closeVisibility = View.GONE;
    private boolean bannerVisible;
    private Drawable bannerBackground;
    /**
     * Copied into the tags of the container and the action button, so the shared click listener
     * can tell which was tapped.
     */
    private String bannerTag;
    private RelativeLayout bannerContainer;

    public CloudBannerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudBannerPreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.near_banner_preference);
        scrollInterval = 3 * 1000; // default 3000 ms
        // The handler is created on the thread running init, which must have a Looper, since it is
        // built with the no-argument Handler constructor.
        autoScrollHandler = new AutoScrollHandler(this);
        adapter = new BannerPagerAdapter();
        pageChangeListener = new CloudBannerPageChangeListener(this);
        dotClickListener = new CloudBannerIndicatorListener(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Posts CloudBannerNotifyTask on the same handler 3000 ms after the row is attached to the
        // preference tree.
        autoScrollHandler.postDelayed(new CloudBannerNotifyTask(this), 3 * 1000);
    }

    public void setScrollInterval(int scrollInterval) {
        // Clamps short intervals: 1500 becomes 2000, while 5000 is kept as given.
        if (scrollInterval < 2 * 1000) {
            scrollInterval = 2 * 1000;
        }
        this.scrollInterval = scrollInterval;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.cmcc_close_btn);
        if (null != imageView) {
            // The close button visibility follows closeVisibility; its listener is only replaced
            // when one was given.
            imageView.setVisibility(closeVisibility);
            if (null != imageClickListener) {
                imageView.setOnClickListener(imageClickListener);
            }
        }

        bannerContainer = (RelativeLayout) holder.itemView.findViewById(R.id.cmcc_banner_container);
        if (null != bannerContainer) {
            if (null != bannerBackground) {
                bannerContainer.setBackground(bannerBackground);
            }
            // The tag and listener are set even when null, so the container always mirrors the
            // current fields.
            bannerContainer.setTag(bannerTag);
            bannerContainer.setOnClickListener(bannerClickListener);
            bannerContainer.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
        }

        Button button = (Button) holder.itemView.findViewById(R.id.action_button);
        if (null != button) {
            button.setTag(bannerTag);
            button.setOnClickListener(bannerClickListener);
        }

        viewPager = (ViewPager) holder.itemView.findViewById(R.id.view_pager);
        pageIndicator = (NearPageIndicator) holder.itemView.findViewById(R.id.page_indicator);
        if (null != viewPager && null != pageIndicator) {
            // The adapter is set again on every bind because each bind can bring a new ViewPager;
            // the dot count is taken from the adapter at the same moment.
            viewPager.setAdapter(adapter);
            pageIndicator.setDotsCount(adapter.getCount());
            viewPager.setCurrentItem(currentPage);
            pageIndicator.setCurrentPosition(currentPage);
            viewPager.setOnPageChangeListener(pageChangeListener);
            pageIndicator.setOnDotClickListener(dotClickListener);
            // Dots show only for a visible banner with at least two pages; the single fallback
            // item therefore shows no dots.
            pageIndicator.setVisibility((bannerVisible && adapter.getCount() > 1) ? View.VISIBLE : View.GONE);
        }
    }

    public void setBannerClickListener(View.OnClickListener bannerClickListener) {
        // A null listener is ignored, so this setter cannot clear a listener once one is set.
        if (null == bannerClickListener) {
            return;
        }
        this.bannerClickListener = bannerClickListener;
        notifyChanged();
    }

    public void setCloseVisibility(int closeVisibility) {
        // Skipping an unchanged value avoids a needless rebind.
        if (this.closeVisibility == closeVisibility) {
            return;
        }
        this.closeVisibility = closeVisibility;
        notifyChanged();
    }

    /**
     * Package-private door to the protected notifyChanged, for CloudBannerNotifyTask.
     */
    void rebind() {
        notifyChanged();
    }

    public void setBannerVisible(boolean bannerVisible) {
        this.bannerVisible = bannerVisible;
        notifyChanged();
    }

    public void setBanners(List<BannerItem> banners) {
        if (null == this.adapter) {
            return;
        }
        // updateBanners handles the empty fallback and restarts scrolling; notifyChanged then
        // rebinds so the dot count and visibility match the new list.
        this.adapter.updateBanners(banners);
        notifyChanged();
    }

    public void stopAutoScroll() {
        if (!autoScrolling) {
            return;
        }
        autoScrolling = false;
        // Drops the pending tick, which ends the self-reposting chain.
        autoScrollHandler.removeMessages(0);
    }

    public void startAutoScroll() {
        // Scrolling needs at least two pages; a single page has nowhere to go.
        if (autoScrolling || adapter.getCount() < 2) {
            return;
        }
        autoScrolling = true;
        // Clearing any pending tick first keeps a single chain; the first tick comes after a fixed
        // 5000 ms, and later ones use scrollInterval.
        autoScrollHandler.removeMessages(0);
        autoScrollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    /**
     * Advances the banner on each message. It holds the preference through a WeakReference so
     * queued messages do not keep it alive.
     */
    private static class AutoScrollHandler extends Handler {

        WeakReference<CloudBannerPreference> preferenceRef;

        AutoScrollHandler(CloudBannerPreference preference) {
            this.preferenceRef = new WeakReference<>(preference);
        }

        @Override
        public void handleMessage(Message msg) {
            CloudBannerPreference preference = preferenceRef.get();
            // Once the preference has been collected, the chain ends, because nothing is reposted.
            if (null == preference) {
                return;
            }
            preference.currentPage++;
            // Wraps at the end: with 3 pages, page 2 goes to 3, which equals the count and becomes
            // 0.
            if (preference.currentPage == preference.adapter.getCount()) {
                preference.currentPage = 0;
            }
            if (null != preference.pageIndicator) {
                preference.pageIndicator.setCurrentPosition(preference.currentPage);
            }
            if (null != preference.viewPager) {
                preference.viewPager.setCurrentItem(preference.currentPage, true);
            }
            // Schedules the next tick; only stopAutoScroll or the reference clearing breaks this
            // loop.
            preference.autoScrollHandler.sendEmptyMessageDelayed(0, preference.scrollInterval);
        }
    }

    /**
     * Serves one inflated view per banner page; an inner class, so it can reach the outer click
     * listener, getContext and the scroll methods.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private final List<BannerItem> initialBanners;
        private List<BannerItem> banners;

        BannerPagerAdapter() {
            super();
            String url;
            // Chooses the fallback banner's link from the build type and region. Export builds
            // branch on the region mark (IN, EUEX, else), with a case-insensitive brand check in
            // two branches. Release builds use HTTPS static pages, and other builds pick a dev or
            // test page from EnvConfig.isDebug.
            if (RuntimeEnvironment.isOppoExp) {
                String regionMark = CloudDeviceInfo.getRegionMark();
                if ("IN".equals(regionMark)) {
                    if (DefaultURLFactory.RELEASE_BUILD) {
                        if ("Realme".equalsIgnoreCase(CloudDeviceInfo.getBrand())) {
                            url = "https://static-in.cloud-c.example/newintroduction.html?new_open=true&back_refresh=true";
                        } else {
                            url = "https://static-in.cloud-a.example/introduce.html?new_open=true&back_refresh=true";
                        }
                    } else {
                        if (!EnvConfig.isDebug()) {
                            url = "http://h5.dev.cloud-b.example:8002/introduce.html?new_open=true";
                        } else {
                            url = "http://h5.test.cloud-b.example/introduce.html?new_open=true";
                        }
                    }
                } else if ("EUEX".equals(regionMark)) {
                    if (DefaultURLFactory.RELEASE_BUILD) {
                        url = "https://static-fr.cloud-a.example/introduce.html?new_open=true&back_refresh=true";
                    } else {
                        if (!EnvConfig.isDebug()) {
                            url = "http://h5.dev.cloud-b.example:8002/introduce.html?new_open=true";
                        } else {
                            url = "http://h5.test.cloud-b.example/introduce.html?new_open=true";
                        }
                    }
                } else {
                    if (DefaultURLFactory.RELEASE_BUILD) {
                        if ("Realme".equalsIgnoreCase(CloudDeviceInfo.getBrand())) {
                            url = "https://static-sg.cloud-d.example/newintroduction.html?new_open=true&back_refresh=true";
                        } else {
                            url = "https://static-sg.cloud-a.example/introduce.html?new_open=true&back_refresh=true";
                        }
                    } else {
                        if (!EnvConfig.isDebug()) {
                            url = "http://h5.dev.cloud-b.example:8002/introduce.html?new_open=true";
                        } else {
                            url = "http://h5.test.cloud-b.example/introduce.html?new_open=true";
                        }
                    }
                }
            } else {
                if (DefaultURLFactory.RELEASE_BUILD) {
                    url = "https://static-cn.cloud-a.example/introduce.html?new_open=true";
                } else {
                    if (!EnvConfig.isDebug()) {
                        url = "http://h5.dev.cloud-b.example:8002/introduce.html?new_open=true";
                    } else {
                        url = "http://h5.test.cloud-b.example/introduce.html?new_open=true";
                    }
                }
            }
            // The fallback is a single item with a local drawable; banners points at this same
            // list, and updateBanners relies on that identity.
            this.initialBanners = Collections.singletonList(new BannerItem(R.drawable.update_banner, url, "1"));
            this.banners = initialBanners;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BannerItem item = banners.get(position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.near_banner_item_view, container, false);
            ImageView bannerView = (ImageView) view.findViewById(R.id.banner);
            // Image source order: a nonzero resource id wins, then a non-empty URL loaded by the
            // image loader with a placeholder, else the default drawable.
            if (item.imageResId != 0) {
                bannerView.setImageResource(item.imageResId);
            } else if (!TextUtils.isEmpty(item.imageUrl)) {
                com.android.ex.chips.util.CloudUtils.getGlideManager(getContext())
                        .asDrawable()
                        .load(item.imageUrl)
                        .placeholder(R.drawable.cmcc_default_banner)
                        .into(bannerView);
            } else {
                bannerView.setImageResource(R.drawable.cmcc_default_banner);
            }
            // The item is stored as the view's tag, so the shared click listener can find which
            // banner was tapped.
            view.setTag(item);
            view.setOnClickListener(bannerClickListener);
            container.addView(view);
            return view;
        }

        private void updateBanners(List<BannerItem> list) {
            boolean dataEmpty = com.android.ex.chips.util.CloudUtils.isEmpty(list);
            // An empty or null list while the fallback is already shown changes nothing, so
            // scrolling is not restarted.
            if (dataEmpty && banners == initialBanners) {
                return;
            }
            // Scrolling is stopped before the list is swapped and restarted afterwards, and
            // startAutoScroll only resumes it when the new list has two or more items.
            stopAutoScroll();
            // A non-empty list is kept by reference, not copied.
            this.banners = (dataEmpty ? initialBanners : list);
            notifyDataSetChanged();
            startAutoScroll();
        }
    }

}
