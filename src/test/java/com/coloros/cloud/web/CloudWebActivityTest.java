package com.coloros.cloud.web;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.web.js.JsCommonMethod;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.coloros.cloud.web.js.JsPayMethod;
import com.nearme.platform.opensdk.pay.PayResponse;
import com.nearme.platform.opensdk.pay.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older web pages (CloudWebActivity, CloudWebPayActivity) opened with extra_url: a page of the local server
 * loads once its host is on the white-domain list the server hands out; another host is refused; the pay page's
 * purchase, asked through the prompt bridge, goes to the pay stand-in: paid, the page opens its next step; unpaid,
 * it stays.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudWebActivityTest {
    /**
     * The Robolectric application; tests read strings and started activities from it and build
     * intents against it.
     */
    private Application app;
    private LocalCloudServer server;

    /**
     * Runs before each test; the server, sign-in, permissions and licence must all be in place
     * before an activity is built, and agreement.html must be served before any page asks for it.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.signIn(app);
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        server.putPage("/agreement.html", "<html><body>agreement</body></html>");
    }

    @After
    public void tearDown() {
        // Sets the pay result back to unpaid before the server stops, so the success set by the
        // pay test does not carry into later tests.
        PayTask.setResultForTest(PayResponse.CODE_UNPAID);
        server.stop();
    }

    @Test
    public void opensPageOfWhiteListedHost() throws Exception {
        String url = server.getBaseUrl() + "/agreement.html";
        // The page loads after setup returns, so the test polls for the last loaded URL rather
        // than reading it once.
        WebView webView = open(CloudWebActivity.class, url, null).webFragment.webView;
        assertTrue(AppHost.waitFor(() -> url.equals(shadowOf(webView).getLastLoadedUrl())));
    }

    @Test
    public void refusesHostOffWhiteList() throws Exception {
        // This host is not served by the local server and is not on the white-domain list.
        CloudWebActivity page = open(CloudWebActivity.class, "http://pages.elsewhere.example/agreement.html", null);
        BaseWebFragment fragment = page.webFragment;
        assertTrue(AppHost.waitFor(() -> fragment.errorView.getVisibility() == View.VISIBLE));
        // A null last URL means the WebView was never told to load anything, so the refusal comes
        // before loadUrl rather than through an error page.
        assertNull(shadowOf(fragment.webView).getLastLoadedUrl());
        assertTrue(ScreenTexts.shows(page, app.getString(com.coloros.cloud.R.string.service_error)));
    }

    @Test
    public void payPageOpensItsNextStepOncePaid() throws Exception {
        String url = server.getBaseUrl() + "/agreement.html";
        // Registering JsPayMethod lets the prompt bridge dispatch messages addressed to
        // "JsPayMethod".
        ArrayList<String> methods = new ArrayList<>();
        methods.add(JsPayMethod.class.getName());
        CloudWebActivity page = open(CloudWebPayActivity.class, url, methods);
        WebView webView = page.webFragment.webView;
        assertTrue(AppHost.waitFor(() -> url.equals(shadowOf(webView).getLastLoadedUrl())));

        // With a successful result, the purchase (id 7, order-1) should start the page named by
        // its nextUrl.
        PayTask.setResultForTest(PayResponse.CODE_SUCCESS);
        buy(webView, url, 7, "order-1");
        // A one-element array lets the polling lambda keep the intent it fetched.
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        // The order id in the prompt JSON reaches the pay request unchanged.
        assertEquals("order-1", PayTask.getLastRequestForTest().mPartnerOrder);
        assertEquals(CloudWebPayActivity.class.getName(), next[0].getComponent().getClassName());
        // startsWith rather than equals, since the started address may carry more after
        // /paid.html; the message shows the actual address on failure.
        assertTrue(next[0].getStringExtra("extra_url"), next[0].getStringExtra("extra_url")
                .startsWith(server.getBaseUrl() + "/paid.html"));

        // unpaid (the stand-in's own answer): the next page does not open
        PayTask.setResultForTest(PayResponse.CODE_UNPAID);
        // A new id (8) and order (order-2) let the next wait tell this purchase apart from the
        // first.
        buy(webView, url, 8, "order-2");
        assertTrue(AppHost.waitFor(() -> "order-2".equals(PayTask.getLastRequestForTest().mPartnerOrder)));
        // Lets any follow-up work run before checking that no activity was started.
        AppHost.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageAddressKeepsItsEncodedQuery() throws Exception {
        // The query value holds %26 and %3D; decoded, it would turn into a&b=c and split into
        // another parameter.
        String url = server.getBaseUrl() + "/agreement.html?next=a%26b%3Dc";
        com.coloros.cloud.util.CommonJumpHelper.jumpWebActivity(app, url, "", null);
        Intent[] page = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null
                && CloudWebActivity.class.getName().equals(page[0].getComponent().getClassName())));
        // The address must still start with the escaped query, followed by an "&" before any
        // parameter the helper appends.
        assertTrue(page[0].getStringExtra("extra_url"), page[0].getStringExtra("extra_url").startsWith(url + "&"));
    }

    @Test
    public void dialogButtonCallsBackUrlWithPercentEscape() throws Exception {
        String url = server.getBaseUrl() + "/agreement.html";
        ArrayList<String> methods = new ArrayList<>();
        methods.add(JsCommonMethod.class.getName());
        WebView webView = open(CloudWebActivity.class, url, methods).webFragment.webView;
        assertTrue(AppHost.waitFor(() -> url.equals(shadowOf(webView).getLastLoadedUrl())));
        // the page's callback carries "%20"; in the prompt message it is written escaped once more
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "rainbow://JsCommonMethod:9/showClientDialog?"
                + "{\"DialogId\":\"d1\",\"Title\":\"t\",\"PositiveButtonText\":\"ok\",\"NegativeButtonText\":\"no\","
                + "\"NegativeButtonJSCallBack\":\"javascript:onNo(@ParamStr,'a%2520b')\"}", "",
                new android.webkit.JsPromptResult(result -> { }));
        // Lets the dialog request be handled on the main looper so the dialog is shown.
        AppHost.idle();
        NearAlertDialog dialog = (NearAlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Clicking the negative button runs its callback. @ParamStr becomes the dialog id 'd1',
        // and 'a%2520b' is decoded once to 'a%20b'.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("javascript:onNo('d1','a%20b')", shadowOf(webView).getLastLoadedUrl());
    }

    /** The page calls window.prompt("rainbow://JsPayMethod:<id>/pay?{...}"); returns once the page is answered. */
    private void buy(WebView webView, String url, int id, String order) throws InterruptedException {
        // The message carries partnerOrder, amount 600 and nextUrl. The JsPromptResult's listener
        // does nothing, so the answer is observed only through the WebView.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url,
                "rainbow://JsPayMethod:" + id + "/pay?{\"partnerOrder\":\"" + order + "\",\"amount\":600,\"nextUrl\":\""
                        + server.getBaseUrl() + "/paid.html\"}", "", new android.webkit.JsPromptResult(result -> { }));
        // String.valueOf turns a null last URL into "null", so polling can start before anything
        // is loaded. The page is answered once RainbowBridge.onComplete is loaded with this call's
        // id.
        assertTrue(AppHost.waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl())
                .startsWith("javascript:RainbowBridge.onComplete(\"" + id + "\"")));
    }

    /**
     * Builds and resumes the activity on the given address; a null method list leaves
     * "method_class_names" out of the intent.
     */
    private CloudWebActivity open(Class<? extends CloudWebActivity> type, String url, ArrayList<String> methods)
            throws InterruptedException {
        Intent intent = new Intent(app, type).putExtra("extra_url", url);
        if (methods != null) {
            intent.putStringArrayListExtra("method_class_names", methods);
        }
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        ActivityController<? extends CloudWebActivity> controller = Robolectric.buildActivity(type, intent).setup();
        AppHost.idle();
        CloudWebActivity activity = controller.get();
        // Fails here, with a clear cause, if the fragment created no WebView.
        assertNotNull(activity.webFragment.webView);
        return activity;
    }
}
