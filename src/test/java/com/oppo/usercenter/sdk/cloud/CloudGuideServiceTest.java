/*
 * Binds CloudGuideService in the same process and talks to it through a Messenger over its binder,
 * as a client would. The first message carries the guide status operation with show set to true,
 * and the test waits until the persisted guide switch state reads 0. The second message carries
 * the contact query operation with a reply messenger on the main looper. The test waits for the
 * reply and checks that its parcelled result reports success and echoes the operation type.
 */
package com.oppo.usercenter.sdk.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.coloros.cloud.util.PersistPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The guide service as the account app calls it through its Messenger: the guide status it sends is kept as the
 * guide switch state, and a contact query is answered to the reply messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGuideServiceTest {
    @Test
    public void guideStatusAndContactQuery() throws Exception {
        Intent intent = new Intent().setClassName("com.coloros.cloud", CloudGuideService.class.getName());
        CloudGuideService service = Robolectric.buildService(CloudGuideService.class, intent).create().get();
        // Wrapping the binder from onBind lets send deliver Messages to the service's handler.
        Messenger messenger = new Messenger(service.onBind(intent));

        Bundle show = new Bundle();
        show.putString(CloudGuideOperateContract.KEY_EXTRA_OPERATE_TYPE,
                CloudGuideOperateContract.CloudGuideStatus.OPERATE_TYPE_CLOUD_GUIDE_STATUS);
        show.putBoolean(CloudGuideOperateContract.CloudGuideStatus.KEY_EXTRA_RESULT_CLOUD_GUIDE_SHOW, true);
        messenger.send(message(show, null));
        // Show set to true is expected to be stored as switch state 0; the check polls because the
        // message is handled asynchronously.
        assertTrue(AppHost.waitFor(() -> PersistPrefUtils.getGuideSwitchState() == 0));

        AtomicReference<Bundle> reply = new AtomicReference<>();
        // The reply handler runs on the main looper and only records the reply's data bundle.
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply.set(msg.getData());
            }
        });
        Bundle query = new Bundle();
        query.putString(CloudGuideOperateContract.KEY_EXTRA_OPERATE_TYPE,
                CloudGuideOperateContract.ContactQuery.OPERATE_TYPE_QUERY_DATA);
        messenger.send(message(query, replyTo));
        assertTrue(AppHost.waitFor(() -> reply.get() != null));
        // The class loader is set before getParcelable so that the bundle can unparcel the
        // contract's ContactQuery class.
        reply.get().setClassLoader(getClass().getClassLoader());
        CloudGuideOperateContract.ContactQuery answer = reply.get().getParcelable(
                CloudGuideOperateContract.ContactQuery.KEY_EXTRA_RESULT_QUERY_CONTACT_DATA);
        assertNotNull(answer);
        assertTrue(answer.success);
        assertEquals(CloudGuideOperateContract.ContactQuery.OPERATE_TYPE_QUERY_DATA,
                reply.get().getString(CloudGuideOperateContract.KEY_EXTRA_OPERATE_TYPE));
    }

    /**
     * Every message carries the same what code; the operation type in the bundle tells the service
     * which request it is, and replyTo is null when no answer is wanted.
     */
    private static Message message(Bundle data, Messenger replyTo) {
        Message msg = Message.obtain(null, CloudGuideOperateContract.MSG_WHAT_TAG_CLOUD_OPERATE);
        msg.setData(data);
        msg.replyTo = replyTo;
        return msg;
    }
}
