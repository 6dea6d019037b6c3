/*
 * Checks that the note agent runs its sync by binding a service and calling onPerformSync on it
 * over ISyncRemoteAgent. Robolectric's shadow maps the agent's own sync intent to an in-test
 * binder, so the agent's bind receives that binder. Each test runs the agent's onPerformSync on a
 * separate thread and waits for that thread to end before it reads what the service got and what
 * the agent wrote into SyncResult. Before each test the local server starts, the device is made
 * ready and an account signs in; after each test the server stops.
 */
package com.coloros.cloud.agent.remote;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import apphost.AppHost;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.ISyncRemoteAgent;
import com.coloros.cloud.policy.SyncResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note module's sync runs in the note app's sync service, which the app's note agent binds. */
@RunWith(RobolectricTestRunner.class)
public class RemoteNoteSyncAgentTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.ready(app);
        AppHost.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noteSyncRunsInTheNoteAppsService() throws Exception {
        // The cast only succeeds if the manager's agent under the key "note" is a
        // RemoteNoteSyncAgent.
        RemoteNoteSyncAgent agent = (RemoteNoteSyncAgent) AppComponentImpl.getInstance().getAgentManager().getAgent("note");
        // stand-in for the note app's sync service: keeps what it is asked and answers the code it is told to
        AtomicReference<Bundle> asked = new AtomicReference<>();
        ISyncRemoteAgent.Stub noteService = new ISyncRemoteAgent.Stub() {
            @Override
            public Bundle onPerformSync(Bundle extras) {
                asked.set(extras);
                Bundle result = new Bundle();
                // The reply echoes the caller's "server_code" under "server_rsp_exception", so the
                // 401 put into extras below comes back as 401.
                result.putInt("server_rsp_exception", extras.getInt("server_code"));
                return result;
            }
        };
        Intent intent = agent.createSyncIntent();
        // The registration uses the intent the agent itself builds, so the agent's bind for that
        // intent reaches noteService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), noteService);

        SyncResult result = new SyncResult();
        Bundle extras = new Bundle();
        extras.putInt("server_code", 401);
        // A fresh queue and an empty SyncResult are passed, so every field the assertions read was
        // set by this call.
        Thread sync = new Thread(() -> agent.onPerformSync(extras, result, new ConcurrentLinkedQueue<>()));
        sync.start();
        // The test only reads asked and result once the thread has ended; if the wait gives up,
        // the test fails here rather than reading a null asked.
        assertTrue(AppHost.waitFor(() -> !sync.isAlive()));
        assertTrue("the note app is told the network the sync needs",
                asked.get().containsKey("key_sync_require_network_type"));
        // The 401 travels from extras, through the service's echoed key, into the agent's
        // SyncResult.
        assertEquals(401, result.serverRspException);
    }

    @Test
    public void noteSyncThatFailsInTheNoteAppIsNotASuccess() throws Exception {
        RemoteNoteSyncAgent agent = (RemoteNoteSyncAgent) AppComponentImpl.getInstance().getAgentManager().getAgent("note");
        // the note app's earlier sync service has died; its new one fails the call
        agent.deathRecipient.binderDied();
        ISyncRemoteAgent.Stub noteService = new ISyncRemoteAgent.Stub() {
            @Override
            public Bundle onPerformSync(Bundle extras) throws RemoteException {
                // This failure reaches the agent as a RemoteException from the remote call, with
                // no reply Bundle.
                throw new RemoteException("note app failed");
            }
        };
        Intent intent = agent.createSyncIntent();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), noteService);

        SyncResult result = new SyncResult();
        Thread sync = new Thread(() -> agent.onPerformSync(new Bundle(), result, new ConcurrentLinkedQueue<>()));
        sync.start();
        assertTrue(AppHost.waitFor(() -> !sync.isAlive()));
        // A SyncResult that is not empty shows that the agent recorded the failure rather than
        // leaving the result as if the sync had succeeded.
        assertFalse("the failed sync is not reported as done", result.isEmpty());
        // This is the same death notice the test began with, sent again after the checks.
        agent.deathRecipient.binderDied();
    }
}
