package com.coloros.cloud.ocr;

import android.app.Application;
import android.content.Intent;

import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import apphost.AppHost;
import apphost.GalleryModules;
import apphost.SyncDevice;
import cloudserver.LocalCloudServer;
import cloudserver.OcrPart;
import ocrengine.DictEngineStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Dictionary update for the gallery: the gallery's broadcast UPDATE_DICTIONARY_DATA has the app ask the cloud for a
 * newer OCR dictionary, download its encrypted files, decrypt them with the key the cloud hands out and give them to
 * the gallery's dictionary module (the stand-in), which takes the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryUpdateAgentProxyTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.signIn(app);
        AppHost.agreeLicence(app);
        SyncDevice.wifi(app);
        GalleryModules.install(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newDictionaryReachesTheGallery() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("words_zh.txt", "text recognition words");
        files.put("words_en.txt", "receipt menu sign");
        OcrPart.publishDictionary(7, files);
        PrefUtils.setAutoSyncEnabled(app, "album", true, false);
        app.sendBroadcast(new Intent("com.coloros.cloud.action.UPDATE_DICTIONARY_DATA").setPackage(app.getPackageName()));
        assertTrue("the gallery's dictionary module takes the new version", AppHost.waitFor(
                () -> "success".equals(DictEngineStandIn.getLastEnd())));
        assertEquals(7, DictEngineStandIn.getVersion());
        assertEquals("text recognition words", DictEngineStandIn.getWords().get("words_zh.txt"));
        assertEquals("receipt menu sign", DictEngineStandIn.getWords().get("words_en.txt"));
    }
}
