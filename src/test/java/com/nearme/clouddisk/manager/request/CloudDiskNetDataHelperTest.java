/*
 * Drives CloudDiskNetDataHelper's move and delete against a local cloud server started for each
 * test, then checks what the server holds in each folder through DiskPart. The delete test goes on
 * to the restore screen, selects the deleted folder's row and restores it. It ends by asking for
 * the bin's first page through CloudDiskRestoreNetDataHelper. The shown helper finds the label the
 * row search starts from.
 */
package com.nearme.clouddisk.manager.request;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.DiskHost;
import cloudserver.DiskPart;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.nearme.clouddisk.activity.CloudDiskRestoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cloud disk's operations on what the server holds: a folder moves into another; a deleted one goes to the
 * recycle bin, which the restore screen lists, and comes back from it with the screen's Restore.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskNetDataHelperTest {
    private Application app;
    private LocalCloudServer server;
    /**
     * Read from the one-slot array that DiskHost.start fills, and used for every DiskPart call.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = DiskHost.start(app, signedIn);
        token = signedIn[0];
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void movesAFolderIntoAnother() throws Exception {
        String photos = DiskPart.addFolder(server, token, "-1", "Photos");
        String trip = DiskPart.addFolder(server, token, "-1", "Trip");
        // Lists the root first and checks that both seeded folders are there before the move.
        assertEquals(2, BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList("-1")).getDataList().size());

        // The move takes the ids to move, the source parent "-1" and the destination. Afterwards
        // each folder's key set holds exactly one name: Trip under Photos, and Photos at the root.
        assertTrue(CloudDiskNetDataHelper.moveFileDirByBatch(Collections.singletonList(trip), "-1", photos).isRealSuccess());
        assertEquals(Collections.singleton("Trip"), DiskPart.items(server, token, photos).keySet());
        assertEquals(Collections.singleton("Photos"), DiskPart.items(server, token, "-1").keySet());
    }

    @Test
    public void deletesToTheRecycleBinAndRestores() throws Exception {
        String old = DiskPart.addFolder(server, token, "-1", "Old");
        // As in the move test, the root's list is requested before the batch delete.
        BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList("-1"));

        assertTrue(CloudDiskNetDataHelper.deleteFileDirByBatch("-1", Collections.singletonList(old)).isRealSuccess());
        assertTrue(DiskPart.items(server, token, "-1").isEmpty());

        CloudDiskRestoreActivity bin = Robolectric.buildActivity(CloudDiskRestoreActivity.class,
                new Intent(app, CloudDiskRestoreActivity.class)).setup().get();
        TextView[] label = new TextView[1];
        // The label is carried out of the lambda through a one-element array.
        assertTrue(AppHost.waitFor(() -> (label[0] = shown(bin.getWindow().getDecorView(), "Old")) != null));

        // the bin's own restore: select the row, then Restore
        View row = label[0];
        // Climbs from the label to the row's root view, which takes the long click that selects
        // it.
        while (row.getId() != R.id.root_view_id) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AppHost.idle();
        // Here the restore menu item's view is clicked directly, once selecting the row has shown
        // it.
        bin.findViewById(R.id.action_menu_recover_restore).performClick();
        assertTrue(AppHost.waitFor(() -> DiskPart.items(server, token, "-1").containsKey("Old")));
        assertEquals(Collections.singleton("Old"), DiskPart.items(server, token, "-1").keySet());
        // Page 0 of the bin is empty afterwards, so the restore took the folder out of the bin
        // instead of leaving a copy there.
        assertTrue(CloudDiskRestoreNetDataHelper.requestDiskList(0).getDataList().isEmpty());
    }

    /** The shown TextView under view holding the text, else null. */
    private static TextView shown(View view, String text) {
        // Matches the exact text of a shown TextView. Children are searched depth-first and the
        // first match is returned.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
