/*
 * Exercises the shared-album tab screen against a local cloud server. The first test creates an
 * album, pulls it into the local table, and then checks the screen's list. The second test opens
 * the web tab and registers a receiver by calling the page's JavaScript bridge through reflection.
 * It then posts a StringListHolder on EventBus and expects the web view's last evaluated script to
 * call broadcastReceiver with the receiver id and the share ids.
 */
package com.coloros.cloud.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.ScreenTexts;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.pager.AlbumWebFragment;
import com.coloros.cloud.share.model.StringListHolder;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumShareTabActivityTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The shared-album screen lists the user's albums from the cloud. */
    @Test
    public void listsTheSharedAlbumsOfTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        // Both calls run in one binder call: creating the album and then refreshing all shared
        // albums puts the album in the table before the screen is built.
        BinderCalls.call(() -> {
            CloudDataModel.createSharedAlbum("Trip", "local-1");
            CloudDataModel.updateAllSharedAlbum();
            return null;
        });
        AlbumShareTabActivity screen = Robolectric.buildActivity(AlbumShareTabActivity.class,
                new Intent(app, AlbumShareTabActivity.class)).setup().get();
        // The list fills in asynchronously, so "Trip" is waited for; "Me" is then read once,
        // without a wait.
        assertTrue(AppHost.waitFor(() -> ScreenTexts.shows(screen, "Trip")));
        assertTrue(ScreenTexts.shows(screen, "Me"));
    }

    /** Photos taken out of sharing (the detail screen's list of share ids) reach the news page's reload receiver. */
    @Test
    public void newsPageHearsOfPhotosTakenOutOfSharing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        AlbumShareTabActivity screen = Robolectric.buildActivity(AlbumShareTabActivity.class,
                new Intent(app, AlbumShareTabActivity.class).putExtra("selectTab", 1)).setup().get();
        // A one-element array lets the lambda hand back the web view it found.
        WebView[] webView = new WebView[1];
        assertTrue(AppHost.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.web_fragment_container)
                instanceof AlbumWebFragment && (webView[0] = ((AlbumWebFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.web_fragment_container)).getWebView()) != null));
        // the page's script registers its receiver through the bridge object it sees
        Object bridge = shadowOf(webView[0]).getJavascriptInterface("HeytapJsApiBridge");
        // The bridge's type is known only at runtime here, so its method is found by name and
        // called with event "imgReload" and receiver id "r-1".
        bridge.getClass().getMethod("registerBroadcast", String.class, String.class).invoke(bridge, "imgReload", "r-1");
        // Lets the registration settle before the event is posted.
        AppHost.idle();
        EventBus.getDefault().post(new StringListHolder(new ArrayList<>(Arrays.asList("share-1", "share-2"))));
        // The expected script names receiver "r-1" and passes both ids as a JSON array.
        assertTrue(AppHost.waitFor(() -> String.valueOf(shadowOf(webView[0]).getLastEvaluatedJavascript())
                .contains("broadcastReceiver(\"r-1\", [\"share-1\",\"share-2\"])")));
    }
}
