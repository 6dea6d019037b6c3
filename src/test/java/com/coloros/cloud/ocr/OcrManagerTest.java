package com.coloros.cloud.ocr;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.coloros.cloud.util.PrefUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import apphost.SyncDevice;
import cloudserver.LocalCloudServer;
import cloudserver.OcrPart;
import encryptionapp.EncryptionServiceStandIn;
import galleryapp.GallerySyncStandIn;
import ocrengine.OcrEngineStandIn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scene OCR data for the gallery: the gallery's broadcast UPDATE_SCENE_OCR_DATA has the app fetch the scene/OCR
 * results the cloud holds (page by page) and hand them as one file to the gallery's OCR module (the engine stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class OcrManagerTest {
    private static final String GALLERY = "com.coloros.gallery3d";
    private static final String ACTION = "com.coloros.cloud.OPPO_OCR_MODULE";
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.signIn(app);
        AppHost.agreeLicence(app);
        SyncDevice.wifi(app);
        installGalleryOcrModule();
    }

    @After
    public void tearDown() {
        OcrManager.getInstance().release();
        server.stop();
    }

    private void installGalleryOcrModule() {
        ServiceInfo service = new ServiceInfo();
        service.packageName = GALLERY;
        service.name = OcrEngineStandIn.class.getName();
        service.exported = true;
        service.metaData = new Bundle();
        service.metaData.putString("module", "album");
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = GALLERY;
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = GALLERY;
        gallery.applicationInfo = service.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(gallery);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        ComponentName name = new ComponentName(GALLERY, OcrEngineStandIn.class.getName());
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(ACTION));
        OcrEngineStandIn engine = Robolectric.buildService(OcrEngineStandIn.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(GALLERY), name,
                engine.onBind(null));
        // the gallery's own sync service, which the album sync binds once its switch is on
        ComponentName sync = new ComponentName(GALLERY, "com.oppo.gallery3d.sync.SyncOperateService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(GallerySyncStandIn.ACTION)
                .setComponent(sync), sync, Robolectric.buildService(GallerySyncStandIn.class).create().get().onBind(null));
        // and the device's encryption service, which it binds too
        ComponentName safe = new ComponentName("com.coloros.encryption", EncryptionServiceStandIn.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.coloros.encryption.EncyptionService")
                .setPackage(safe.getPackageName()), safe, Robolectric.buildService(EncryptionServiceStandIn.class).create().get().onBind(null));
    }

    @Test
    public void sceneOcrDataReachesTheGalleryOnlyWithItsSyncOn() throws Exception {
        for (String text : new String[] {"receipt 42", "menu of the day", "street sign"}) {
            JsonObject item = new JsonObject();
            item.addProperty("ocrText", text);
            OcrPart.recognized(item);
        }
        Intent update = new Intent("com.coloros.cloud.action.UPDATE_SCENE_OCR_DATA").setPackage(app.getPackageName());
        app.sendBroadcast(update);
        AppHost.idle();
        Thread.sleep(300);
        AppHost.idle();
        assertFalse("gallery sync off: nothing fetched", OcrPart.asked("/sceneocr/receive_web/v1/results/get"));

        PrefUtils.setAutoSyncEnabled(app, "album", true, false);
        app.sendBroadcast(update);
        assertTrue("the gallery's OCR module gets the data", AppHost.waitFor(() -> !OcrEngineStandIn.getReceived().isEmpty()
                && "success".equals(OcrEngineStandIn.getLastEnd())));
        String data = OcrEngineStandIn.getReceived().get(0);
        assertTrue(data, data.contains("receipt 42") && data.contains("menu of the day") && data.contains("street sign"));
    }
}
