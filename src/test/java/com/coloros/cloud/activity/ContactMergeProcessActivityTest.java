package com.coloros.cloud.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import apphost.AppHost;
import apphost.SettingsHost;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The contact merge progress page: opening it starts the contact sync and shows its progress in percent.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMergeProcessActivityTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SettingsHost.forgetHosts();
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        SyncDevice.wifi(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheMergeProgress() throws Exception {
        Intent intent = new Intent(app, ContactMergeProcessActivity.class);
        ContactMergeProcessActivity merge = Robolectric.buildActivity(ContactMergeProcessActivity.class, intent)
                .setup().get();
        TextView percent = merge.findViewById(R.id.process_per);
        assertTrue(AppHost.waitFor(() -> percent.getText().toString().endsWith("%")));
        assertFalse(merge.findViewById(R.id.error_panel).isShown());
    }
}
