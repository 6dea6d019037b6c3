/*
 * Checks the app's Glide setup. CloudUtils.getGlideManager must hand out GlideRequestBuilder
 * builders, and the first model loader Glide registers for a GlideUrl must be OkHttpUrlLoader.
 */
package com.coloros.cloud.glide;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigModuleTest {
    @After
    public void tearDown() {
        // Clears the Glide singleton so a later test builds it again from the app's configuration.
        Glide.tearDown();
    }

    @Test
    public void appGlideSetupGivesCloudRequestManagersAndLoadsUrlsThroughOkHttp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(CloudUtils.getGlideManager(app).asBitmap() instanceof GlideRequestBuilder);
        // Taking get(0) checks order: the OkHttp loader must come before any other loader for
        // GlideUrl.
        assertTrue(Glide.get(app).getRegistry().getModelLoaders(new GlideUrl("http://localhost/a.jpg")).get(0)
                instanceof OkHttpUrlLoader);
    }
}
