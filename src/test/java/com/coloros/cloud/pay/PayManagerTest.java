/*
 * The test starts a local cloud server and signs in. Each payment is built from a fixed order
 * through PayManager.buildPayRequest. The pay result starts unpaid, and the test checks that the
 * space endpoint is not asked. It then sets the result to success and pays again, waiting until
 * the space endpoint is asked. tearDown restores the unpaid result and stops the server.
 */
package com.coloros.cloud.pay;

import android.app.Application;

import com.coloros.cloud.AppComponentImpl;
import com.nearme.platform.opensdk.pay.PayResponse;
import com.nearme.platform.opensdk.pay.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import cloudserver.LocalCloudServer;
import cloudserver.ServicesPart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A payment through PayManager: the pay app's answer comes back as the "nearme.pay.response" broadcast; unpaid
 * (the pay stand-in's default) changes nothing, a completed payment (1001) has the app fetch its space again.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.signIn(app);
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        // The pay result is set statically, so it is put back to unpaid before the next test runs.
        PayTask.setResultForTest(PayResponse.CODE_UNPAID);
        server.stop();
    }

    @Test
    public void paidRefreshesSpace() throws Exception {
        // pay returns true here as well as after success, so the outcome is seen only through the
        // space request.
        assertTrue(PayManager.pay(app, order()));
        AppHost.idle();
        // The extra half second gives a refresh set off by the response time to reach the server
        // before its absence is checked.
        Thread.sleep(500);
        assertFalse("unpaid: no space refresh", ServicesPart.asked("/space/v1/mySpace"));

        PayTask.setResultForTest(PayResponse.CODE_SUCCESS);
        assertTrue(PayManager.pay(app, order()));
        // Polls until the server has seen the space request that a completed payment sets off.
        assertTrue(AppHost.waitFor(() -> ServicesPart.asked("/space/v1/mySpace")));
    }

    private static com.nearme.platform.opensdk.pay.PayRequest order() {
        return PayManager.buildPayRequest(AppComponentImpl.getInstance(), "order-1", "sign", 1299, "Cloud",
                "Cloud 50 GB", 0, "", "", "CN", "CNY", 2, "", "", "partner");
    }
}
