/*
 * Binds SharedClandarService through Robolectric, wraps the returned binder with
 * SharedCloudCalendar.Stub.asInterface and makes each call through BinderCalls while AppHost's
 * local cloud server answers. Signed out, getLocalSsiodFromCloud gives null; after sign-in it
 * gives an id, which the batch account query then uses.
 */
package com.coloros.cloud.share.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import accountapp.AccountAppStandIn;
import apphost.AppHost;
import apphost.BinderCalls;
import cloudserver.LocalCloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedClandarServiceTest {
    /**
     * Started in the test and stopped in tearDown, so each run gets its own server.
     */
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The calendar binds the share service: its own user id, an invitation answer and account info from the cloud. */
    @Test
    public void calendarAsksTheCloudThroughTheBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SharedCloudCalendar calendar = SharedCloudCalendar.Stub.asInterface(
                Robolectric.buildService(SharedClandarService.class).create().get().onBind(new Intent()));
        AppHost.agreeLicence(app);
        // With the licence agreed but no account, there is no user id to return.
        AccountAppStandIn.signOut(app, false);
        assertNull(BinderCalls.call(calendar::getLocalSsiodFromCloud));

        AppHost.signIn(app);
        String me = BinderCalls.call(calendar::getLocalSsiodFromCloud);
        assertNotNull(me);
        // The answer is checked as text: it must contain errrCode 0.
        assertTrue(BinderCalls.call(() -> calendar.getAcceptInvitationStatusFromCloud("event-1", 1)).contains("\"errrCode\":0"));
        assertTrue(BinderCalls.call(() -> calendar.getBatchAccountInfoFromCloud("[\"" + me + "\",\"nobody\"]"))
                .contains("\"userId\":\"" + me + "\""));
        // Unknown ids are left out, so a batch of unknown ids alone answers an empty JSON array.
        assertEquals("[]", BinderCalls.call(() -> calendar.getBatchAccountInfoFromCloud("[\"nobody\"]")));
    }
}
