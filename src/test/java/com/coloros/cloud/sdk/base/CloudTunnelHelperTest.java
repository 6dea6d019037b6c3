package com.coloros.cloud.sdk.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.oppo.usercenter.sdk.cloud.CloudTunnelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A module app asks the cloud app through the client SDK whether its space is enough, as a module app writes it:
 * CloudTunnelHelper binds the app's tunnel service (action com.heytap.cloud.CLOUD_BASE_TUNNEL_SERVICE) and calls
 * function 101; the answer follows the space state the last album sync found.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTunnelHelperTest {
    @Test
    public void spaceQueryThroughTheTunnel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, CloudTunnelService.class);
        Intent intent = new Intent("com.heytap.cloud.CLOUD_BASE_TUNNEL_SERVICE").setPackage(app.getPackageName())
                .setComponent(component);
        CloudTunnelService service = Robolectric.buildService(CloudTunnelService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));

        assertEquals(Boolean.TRUE, ask(app));
        GalleryProviderUtils.setSpaceFullState(app, true);
        assertEquals(Boolean.FALSE, ask(app));
    }

    /** The module app's call, off its main thread (the helper waits for the bind). */
    private static Object ask(Application app) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        ICloudBaseCallBack callBack = new ICloudBaseCallBack.Stub() {
            @Override
            public void cloudServiceCallBack(Map result) {
                answer.set(result.get("query_space_enough"));
            }
        };
        boolean[] sent = new boolean[1];
        Thread caller = new Thread(() -> sent[0] = CloudTunnelHelper.getInstance().querySpaceNotEnough(app, callBack));
        caller.start();
        assertTrue(AppHost.waitFor(() -> answer.get() != null));
        caller.join();
        assertTrue(sent[0]);
        return answer.get();
    }
}
