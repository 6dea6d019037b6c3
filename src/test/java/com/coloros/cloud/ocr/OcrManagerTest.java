/*
 * Each test starts a local cloud server, signs in, accepts the licence, puts the device on Wi-Fi
 * and installs the gallery modules. The test first has the server hold three recognition results.
 * It sends the update broadcast with album sync off and checks that the results endpoint is never
 * asked. It then turns album sync on and sends the same broadcast again. Finally it waits until
 * the gallery's OCR module has received data and reports success.
 */
package com.coloros.cloud.ocr;

import android.app.Application;
import android.content.Intent;

import com.coloros.cloud.util.PrefUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import apphost.GalleryModules;
import apphost.SyncDevice;
import cloudserver.LocalCloudServer;
import cloudserver.OcrPart;
import ocrengine.OcrEngineStandIn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Scene OCR data for the gallery: the gallery's broadcast UPDATE_SCENE_OCR_DATA has the app fetch the scene/OCR
 * results the cloud holds (page by page) and hand them as one file to the gallery's OCR module (the engine stand-in),
 * only while the gallery's sync is on.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrManagerTest {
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
    public void sceneOcrDataReachesTheGalleryOnlyWithItsSyncOn() throws Exception {
        // Each result carries only ocrText, so the delivered data can be searched for these three
        // strings.
        for (String text : new String[] {"receipt 42", "menu of the day", "street sign"}) {
            JsonObject item = new JsonObject();
            item.addProperty("ocrText", text);
            OcrPart.recognized(item);
        }
        Intent update = new Intent("com.coloros.cloud.action.UPDATE_SCENE_OCR_DATA").setPackage(app.getPackageName());
        app.sendBroadcast(update);
        // Idling, sleeping and idling again lets background work started by the broadcast run and
        // post back before the absence check; a missing request only proves anything after this
        // wait.
        AppHost.idle();
        Thread.sleep(300);
        AppHost.idle();
        assertFalse("gallery sync off: nothing fetched", OcrPart.asked("/sceneocr/receive_web/v1/results/get"));

        // Album auto-sync on is the condition under which the same broadcast now leads to a fetch.
        PrefUtils.setAutoSyncEnabled(app, "album", true, false);
        app.sendBroadcast(update);
        // Waits for both delivered data and a "success" end, so the module has finished taking it.
        assertTrue("the gallery's OCR module gets the data", AppHost.waitFor(() -> !OcrEngineStandIn.getReceived().isEmpty()
                && "success".equals(OcrEngineStandIn.getLastEnd())));
        String data = OcrEngineStandIn.getReceived().get(0);
        // The first delivery alone holds all three texts, so the results arrive in one file.
        assertTrue(data, data.contains("receipt 42") && data.contains("menu of the day") && data.contains("street sign"));
    }
}
