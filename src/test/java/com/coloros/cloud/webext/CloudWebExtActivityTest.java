package com.coloros.cloud.webext;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.nearme.platform.opensdk.pay.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page of the JS API (CloudWebExtActivity, extra_url): it loads a page of the local server; a JS API call
 * made through the bridge object the page sees (HeytapJsApiBridge) reaches its executor and the answer comes back
 * through window.HeytapJsApi.callback; a purchase goes to the pay stand-in, which answers unpaid; the page's requests to a host off the white-domain list are blocked.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudWebExtActivityTest {
    private Application app;
    private LocalCloudServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        server.putPage("/campaign.html", "<html><body>campaign</body></html>");
        url = server.getBaseUrl() + "/campaign.html";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageCallsJsApiThroughBridge() throws Exception {
        AppHost.signIn(app);
        WebView webView = open();
        assertTrue(AppHost.waitFor(() -> url.equals(shadowOf(webView).getLastLoadedUrl())));

        String answer = callJsApi(webView, "cloud_common.getTargetCloudSwitchStatus",
                "{\"switch_list\":[\"contact\",\"note\"]}", "cb-1");
        assertTrue(answer, answer.startsWith("window.HeytapJsApi && window.HeytapJsApi.callback(\"cb-1\", {\"code\":0"));
        assertTrue(answer, answer.contains("switch_status") && answer.contains("contact"));
    }

    @Test
    public void pagePurchaseGoesToPayStandIn() throws Exception {
        AppHost.signIn(app);
        WebView webView = open();
        String answer = callJsApi(webView, "cloud_pay.pay", "{\"partnerOrder\":\"order-2\",\"amount\":1200,"
                + "\"nextUrl\":\"" + server.getBaseUrl() + "/paid.html\",\"finishCurPage\":1}", "cb-3");
        assertTrue(answer, answer.contains("{\"code\":0"));
        assertTrue(AppHost.waitFor(() -> PayTask.getLastRequestForTest() != null
                && "order-2".equals(PayTask.getLastRequestForTest().mPartnerOrder)));
        AppHost.idle();
        // unpaid: the page stays and the next page does not open
        assertFalse(((android.app.Activity) webView.getContext()).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void jsApiAnswersNotSignedIn() throws Exception {
        WebView webView = open();
        String answer = callJsApi(webView, "cloud_common.getTargetCloudSwitchStatus",
                "{\"switch_list\":[\"contact\"]}", "cb-2");
        assertTrue(answer, answer.contains("{\"code\":103,\"msg\":\"not login\"}"));
    }

    @Test
    public void jumpToPageAnswersGroupIdThatIsNoNumber() throws Exception {
        WebView webView = open();
        String answer = callJsApi(webView, "cloud_share_album.jumpToAnotherPage", "{\"groupId\":\"album-a\"}", "cb-4");
        assertTrue(answer, answer.contains("{\"code\":1,"));
    }

    /** Opened with no network: the page shows why it can't load, not a spinner. */
    @Test
    public void offlinePageShowsNoConnectionText() throws Exception {
        SyncDevice.offline(app);
        WebView webView = open();
        String noConnection = app.getString(com.coloros.cloud.R.string.network_status_tips_no_connect);
        assertTrue(AppHost.waitFor(() -> ScreenTexts.texts(webView.getRootView()).contains(noConnection)));
    }

    /** Calls the bridge object the page sees, as the page's script does; returns the script of the answer. */
    private static String callJsApi(WebView webView, String method, String arguments, String callbackId)
            throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("HeytapJsApiBridge");
        assertNotNull("the page's bridge object", bridge);
        bridge.getClass().getMethod("invoke", String.class, String.class, String.class)
                .invoke(bridge, method, arguments, callbackId);
        String[] answer = new String[1];
        assertTrue(AppHost.waitFor(() -> (answer[0] = shadowOf(webView).getLastEvaluatedJavascript()) != null
                && answer[0].contains("\"" + callbackId + "\"")));
        return answer[0];
    }

    @Test
    public void blocksHostOffWhiteList() throws Exception {
        WebView webView = open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // the WebView asks its client on a thread of its own
        Object[] answers = new Object[2];
        Thread loader = new Thread(() -> {
            answers[0] = client.shouldInterceptRequest(webView, "http://pages.elsewhere.example/campaign.html");
            answers[1] = client.shouldInterceptRequest(webView, url);
        });
        loader.start();
        loader.join(10000);
        assertNotNull("blocked", answers[0]);
        assertNull("loads", answers[1]);
    }

    private WebView open() throws InterruptedException {
        Intent intent = new Intent(app, CloudWebExtActivity.class).putExtra("extra_url", url);
        CloudWebExtActivity activity = Robolectric.buildActivity(CloudWebExtActivity.class, intent).setup().get();
        AppHost.idle();
        WebView webView = activity.webFragment.getWebView();
        assertNotNull(webView);
        return webView;
    }
}
