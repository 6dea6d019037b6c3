/*
 * Robolectric test of the contact merge progress screen. setUp signs in through
 * SettingsHost.start, keeps the token and calls SyncDevice.freeStorage. The test puts Ann on the
 * server from another phone and Bob on this phone through PhoneModules, then opens the merge
 * screen. It waits with SettingsHost.waitTicking until the percent reads 100% and a count is
 * shown. It then checks the count text, the phone's records and the result that the confirm button
 * sets.
 */
package com.coloros.cloud.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import apphost.PhoneModules;
import apphost.SettingsHost;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact merge progress page: opening it merges the contacts the server holds into the phone's contacts and
 * backs the phone's own up; its progress runs to 100% with the merged count, and its confirm closes it as finished.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMergeProcessActivityTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = SettingsHost.start(app, signedIn);
        token = signedIn[0];
        // Called in setUp, so it is in place before the merge screen is built.
        SyncDevice.freeStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mergesTheServersContactsWithThePhones() throws Exception {
        SettingsHost.backupFromPhone(server, token, "PHONE-2", "Blue Phone", "contact", "{\"name\":\"Ann\"}");
        PhoneModules.Contacts contacts = PhoneModules.contacts(app);
        // One contact on each side, so a full merge leaves 2, as the count check expects.
        contacts.add("name", "Bob");
        ContactMergeProcessActivity merge = Robolectric.buildActivity(ContactMergeProcessActivity.class,
                new Intent(app, ContactMergeProcessActivity.class)).setup().get();
        TextView percent = merge.findViewById(R.id.process_per);
        TextView count = merge.findViewById(R.id.tv_contact_num);
        // The failure message carries the percent text shown when the wait gave up.
        assertTrue("shown: " + percent.getText(), SettingsHost.waitTicking(() ->
                "100%".equals(percent.getText().toString()) && count.getText().length() > 0));
        assertFalse(merge.findViewById(R.id.error_panel).isShown());
        // the server holds the phone's contact and the other phone's, once each; the phone holds both
        assertEquals(app.getString(R.string.sync_finish, 2), count.getText().toString());
        // The phone's records are read after the merge, so both names must now be on the phone.
        List<JsonObject> names = contacts.records();
        assertEquals(2, names.size());
        assertTrue(names.toString(), names.toString().contains("Ann") && names.toString().contains("Bob"));

        merge.findViewById(R.id.confirm_button).performClick();
        assertTrue(merge.isFinishing());
        // Confirm must set RESULT_OK and a true process_finish extra, not just close the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(merge).getResultCode());
        assertTrue(shadowOf(merge).getResultIntent().getBooleanExtra("process_finish", false));
    }
}
