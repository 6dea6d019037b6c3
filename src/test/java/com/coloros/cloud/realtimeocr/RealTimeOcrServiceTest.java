/*
 * Binds RealTimeOcrService through Robolectric, wraps its binder as IOcrService, and hands it an
 * IOcrObserver stub that stores whichever callback fires in one AtomicReference. Each step polls
 * that reference with AppHost.waitFor, then resets it to null before the next request. The first
 * test runs a file request twice and sees a refusal and then a result, then makes two blocking
 * bitmap calls. The second test sends a missing file and a null path, and both reach onError with
 * the same code.
 */
package com.coloros.cloud.realtimeocr;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.coloros.cloud.sdk.realtimeocr.CloudOcrResult;
import com.coloros.cloud.sdk.realtimeocr.IOcrObserver;
import com.coloros.cloud.sdk.realtimeocr.IOcrService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import apphost.AppHost;
import cloudserver.LocalCloudServer;
import cloudserver.ServicesPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Real-time OCR for other apps: an app binds RealTimeOcrService (as the manifest declares it) and asks for the
 * text of an image; the request goes to the realtime reader (the local server), whose answer reaches the app's
 * IOcrObserver. The first request's key is wrapped under the app's built-in reader key, which the reader refuses
 * with its own key; the app keeps that key for the next request.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeOcrServiceTest {
    /**
     * Set in setUp; server is stopped in tearDown after each test.
     */
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recognizeThroughTheBinder() throws Exception {
        Intent intent = new Intent().setClassName(app, RealTimeOcrService.class.getName());
        // A non-null resolveService result shows that the manifest declares a service for this
        // explicit component intent.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(intent, 0));
        IOcrService ocr = IOcrService.Stub.asInterface(
                Robolectric.buildService(RealTimeOcrService.class, intent).create().get().onBind(intent));

        File page = new File(app.getCacheDir(), "page.jpg");
        // The bytes are plain text, not a real image. putPageText keys the server's answer on
        // exactly these bytes, so the written file must match them.
        byte[] image = "a scanned page".getBytes(StandardCharsets.UTF_8);
        Files.write(page.toPath(), image);
        ServicesPart.putPageText(image, "hello reader");

        // Typed Object so one slot can hold either a boxed Integer error code or a CloudOcrResult.
        // The assertions tell the two apart.
        AtomicReference<Object> answer = new AtomicReference<>();
        IOcrObserver observer = new IOcrObserver.Stub() {
            @Override
            public void onError(int errorCode, String errMsg) {
                // errorCode is boxed to Integer, so assertEquals(-1, answer.get()) compares
                // Integer with Integer and matches.
                answer.set(errorCode);
            }

            @Override
            public void onResult(CloudOcrResult result) {
                answer.set(result);
            }
        };
        ocr.ocrWithPathAsync(page.getPath(), "zh", "notes", "0", observer);
        assertTrue(AppHost.waitFor(() -> answer.get() != null));
        // The refusal arrives through onError, not as a CloudOcrResult carrying an error code.
        assertEquals("refused: the reader handed out its key", -1, answer.get());

        // Without this reset, waitFor would return at once on the first answer and the cast below
        // would fail on an Integer.
        answer.set(null);
        // Same file and arguments as the first call. Only the key the app kept from the refusal
        // differs.
        ocr.ocrWithPathAsync(page.getPath(), "zh", "notes", "0", observer);
        assertTrue(AppHost.waitFor(() -> answer.get() != null));
        CloudOcrResult result = (CloudOcrResult) answer.get();
        assertEquals(200, result.mErrorCode);
        // mJson is also the failure message, so a mismatch prints the returned JSON.
        assertTrue(result.mJson, result.mJson.contains("hello reader"));

        // ocrBlocking returns its result directly, with no observer. An 8×8 blank bitmap is enough
        // to get 200.
        CloudOcrResult blocking = ocr.ocrBlocking(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "zh", "notes", "0");
        assertEquals(200, blocking.mErrorCode);
        // A null bitmap yields null, not a result carrying an error code.
        assertNull("no ocr of a missing bitmap", ocr.ocrBlocking(null, "zh", "notes", "0"));
    }

    @Test
    public void missingFileReachesTheObserverAsAnError() throws Exception {
        Intent intent = new Intent().setClassName(app, RealTimeOcrService.class.getName());
        IOcrService ocr = IOcrService.Stub.asInterface(
                Robolectric.buildService(RealTimeOcrService.class, intent).create().get().onBind(intent));
        AtomicReference<Object> answer = new AtomicReference<>();
        IOcrObserver observer = new IOcrObserver.Stub() {
            @Override
            public void onError(int errorCode, String errMsg) {
                answer.set(errorCode);
            }

            @Override
            public void onResult(CloudOcrResult result) {
                answer.set(result);
            }
        };
        // The path names a file that was never written.
        ocr.ocrWithPathAsync(new File(app.getCacheDir(), "no-such-page.jpg").getPath(), "zh", "notes", "0", observer);
        assertTrue(AppHost.waitFor(() -> answer.get() != null));
        assertEquals(4001, answer.get());

        // Reset so the second wait sees only the null-path answer.
        answer.set(null);
        ocr.ocrWithPathAsync(null, "zh", "notes", "0", observer);
        assertTrue(AppHost.waitFor(() -> answer.get() != null));
        // A null path reports the same 4001 as a missing file.
        assertEquals(4001, answer.get());
    }
}
