package com.coloros.cloud.activity;

import android.app.Application;

import androidx.viewpager.widget.ViewPager;

import apphost.AppHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.banner.BannerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;

/**
 * The home screen's banners: on a first start the screen's banner load goes out before the licence is agreed and is
 * refused; once the user agrees on screen, the banners the server holds show on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeBannerTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theServersBannersShowOnceTheLicenceIsAgreed() throws Exception {
        server.addBanner(server.getBaseUrl() + "/one.png", server.getBaseUrl() + "/one.html", "1");
        server.addBanner(server.getBaseUrl() + "/two.png", server.getBaseUrl() + "/two.html", "1");
        CloudSettingsActivity home = AppHost.agreeLicence(app);
        String first = server.getBaseUrl() + "/one.png";
        assertTrue(AppHost.waitFor(() -> {
            ViewPager pager = ReflectionHelpers.getField(home.bannerPreference, "viewPager");
            return pager != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0
                    && first.equals(((BannerItem) pager.getChildAt(0).getTag()).imageUrl) && pager.isShown();
        }));
    }
}
