/*
 * Builds a shared album between two accounts on a local cloud server and checks the owner's member
 * screen. The friend's account is signed in first only to read its local ssoid. The owner then
 * signs in, creates the album and invites that ssoid in one binder call. The member screen opens
 * with the album's group id, title and client group id.
 */
package com.coloros.cloud.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import accountapp.AccountAppStandIn;
import apphost.AppHost;
import apphost.BinderCalls;
import apphost.ScreenTexts;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.api.InviteGroupMemberApi;
import com.coloros.cloud.share.calendar.SharedClandarService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedMemberActivityTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The owner's member screen lists the friend invited to the album, as invited. */
    @Test
    public void ownerSeesTheInvitedFriend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        // the friend's account, then the owner's
        AccountAppStandIn.signIn(app, "friend");
        AppHost.idle();
        // Read while the friend is still signed in, so this is the friend's id, which the owner
        // invites below.
        String friend = BinderCalls.call(() -> new SharedClandarService().getLocalSsoid());
        AppHost.signIn(app);
        long groupId = BinderCalls.call(() -> {
            long id = CloudDataModel.createSharedAlbum("Trip", "local-1").mGroupId;
            InviteGroupMemberApi.inviteGroupMember(id, friend);
            return id;
        });
        Intent members = new Intent(app, SharedMemberActivity.class).putExtra("is_album_owner", true)
                .putExtra("groupId", groupId).putExtra("title", "Trip").putExtra("clientGroupId", "local-1");
        SharedMemberActivity screen = Robolectric.buildActivity(SharedMemberActivity.class, members).setup().get();
        // Waits because the member list fills in after setup returns; once the friend is shown,
        // the invited label is checked without waiting.
        assertTrue(AppHost.waitFor(() -> ScreenTexts.shows(screen, friend)));
        assertTrue(ScreenTexts.shows(screen, "Invited"));
    }
}
