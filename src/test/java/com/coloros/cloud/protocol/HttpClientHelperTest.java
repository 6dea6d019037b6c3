/*
 * Runs each request on Robolectric against a local cloud server that setUp starts and tearDown
 * stops, with the licence agreed before any call. Every request goes through the app's own classes
 * inside BinderCalls.call, and the test checks what comes back. The two space queries use the same
 * call, and the sign-in state alone decides the outcome. The encrypted query reads the stored
 * public key before and after, so a replaced key shows that recovery happened.
 */
package com.coloros.cloud.protocol;

import android.app.Application;

import accountapp.AccountAppStandIn;

import apphost.AppHost;
import apphost.BinderCalls;

import cloudserver.LocalCloudServer;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.protocol.sync.QueryDeviceHasBackupDataResponse;
import com.coloros.cloud.util.PrefUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The protocol families the jobs rest on, through the app's own request classes against the local
 * cloud server: the region-DNS lookup fills the hosts, a space query returns what the server holds,
 * a refused token reaches the caller's error path, and an encrypted request recovers from a key
 * change (222).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {
    /**
     * Set by setUp and shared by every test; server is kept so tearDown can stop it.
     */
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned server's base URL is what every host and URL below is compared against.
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void regionDnsPointsEveryHostAtTheServer() throws Exception {
        URLFactory hosts = new ReleaseURLFactory();
        // The arguments are passed as given. The expected result is the server's base URL followed
        // by the space-module path.
        String spaceUrl = BinderCalls.call(() -> hosts.get(40, 65536, null));
        assertEquals(server.getBaseUrl() + "/newspace/v1/statistic/getUsedSpaceModule", spaceUrl);
        // The host getters return the bare base URL with no path, unlike get().
        assertEquals(server.getBaseUrl(), hosts.getCloudHost());
        assertEquals(server.getBaseUrl(), hosts.getShareAlbumHost());
        assertEquals(server.getBaseUrl(), hosts.getWebHost());
    }

    @Test
    public void spaceQueryReturnsTheQuotaTheServerHolds() throws Exception {
        // Signing in gives the request a token the server accepts; the refused-token test skips
        // this.
        AppHost.signIn(app);
        SpaceDetailResponse response = BinderCalls.call(CloudUtils::getSpaceDetailInfo);
        assertNotNull(response);
        assertTrue(response.isSuccessful());
        // 5120 is the total in MB that the server holds for the signed-in account.
        assertEquals(5120L, response.getData().mTotalSpaceMB);
    }

    @Test
    public void refusedTokenReachesTheErrorPath() throws Exception {
        // signed out: the server refuses the request's token
        AccountAppStandIn.signOut(app, false);
        // Same call as the signed-in query, so any difference comes from the refused token.
        SpaceDetailResponse response = BinderCalls.call(CloudUtils::getSpaceDetailInfo);
        assertNotNull(response);
        assertFalse(response.isSuccessful());
        // A refusal comes back as a parsed response carrying the error code, not as a thrown
        // exception.
        assertEquals(403, response.getErrCode());
        assertEquals(null, response.getData());
    }

    @Test
    public void encryptedRequestStoresTheNewKeyAndRetries() throws Exception {
        AppHost.signIn(app);
        // Read before the request, so the later inequality proves a new key was stored.
        String builtInKey = PrefUtils.getPublicKey(app);
        QueryDeviceHasBackupDataResponse reply = BinderCalls.call(() -> {
            Response response = CloudUtils.requestQueryDeviceHasBackupData(app, "sms", true);
            try {
                // The status is checked inside try so the finally closes the response whether the
                // assertion passes or fails. Parsing also happens before close, while the body can
                // still be read.
                assertEquals(200, response.code());
                return (QueryDeviceHasBackupDataResponse) CommonResponse.fromEncryptJson(response,
                        new TypeToken<QueryDeviceHasBackupDataResponse>() { }.getType());
            } finally {
                response.close();
            }
        });
        // Recovery from the key change leaves a different public key in the prefs.
        assertNotEquals(builtInKey, PrefUtils.getPublicKey(app));
        assertNotNull(reply);
        assertTrue(reply.isSuccessful());
        // The decrypted reply parses into a successful response that reports no backup data for
        // sms.
        assertFalse(reply.mHasBackupData);
    }
}
