/*
 * Opens the cloud disk home screen the way a user reaches it, and checks what it lists against a
 * local cloud server that setUp starts and tearDown stops. The first test clicks the settings
 * screen's cloud-disk preference, catches the intent that click starts and builds the home screen
 * from it. The second test records each list handed to the root page's adapter while a folder is
 * entered and left again at once. The private row helper finds the list row that shows a given
 * text, and both tests seed the server with the signed-in token.
 */
package com.nearme.clouddisk.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.ScreenTexts;
import apphost.DiskHost;
import cloudserver.DiskPart;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.activity.CloudSettingsActivity;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud disk's home screen, opened from the home screen's cloud-disk entry by a signed-in user who agreed to the
 * licence: it lists the folder the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskHomeActivityTest {
    private Application app;
    private LocalCloudServer server;
    /**
     * Read from the one-slot array that DiskHost.start fills, and passed to every DiskPart call
     * that seeds or reads the server.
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
    public void listsTheFolderTheServerHolds() throws Exception {
        // Holiday is seeded under parent id "-1", the same id the next test uses to request the
        // root's list, so it is a top-level folder.
        DiskPart.addFolder(server, token, "-1", "Holiday");
        // the home screen's cloud-disk entry, as the user taps it
        CloudSettingsActivity settings = Robolectric.buildActivity(CloudSettingsActivity.class, new Intent(
                Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup().get();
        // Discards activities started while the settings screen was set up, so the next started
        // activity can only come from the preference click.
        shadowOf(app).clearNextStartedActivities();
        settings.findPreferenceByKey("key_jump_cloud_disk").performClick();
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so the started intent is carried out through a
        // one-element array.
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(CloudDiskHomeActivity.class.getName(), started[0].getComponent().getClassName());
        CloudDiskHomeActivity home = Robolectric.buildActivity(CloudDiskHomeActivity.class, started[0]).setup().get();
        View root = home.getWindow().getDecorView();
        // The wait's result is ignored because the assertion below repeats the check with the
        // screen's texts as its message, so a timeout prints what was shown.
        AppHost.waitFor(() -> ScreenTexts.texts(root).contains("Holiday"));
        assertTrue(ScreenTexts.texts(root).toString(), ScreenTexts.texts(root).contains("Holiday"));
    }

    @Test
    public void aFolderLeftBeforeItsListLoadsLeavesTheListShownAlone() throws Exception {
        String photos = DiskPart.addFolder(server, token, "-1", "Photos");
        DiskPart.addFolder(server, token, photos, "Trip");
        // Both lists are requested through BinderCalls before the screen exists, so Photos already
        // has a list to load when it is entered below.
        BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList("-1"));
        BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList(photos));
        CloudDiskHomeActivity home = Robolectric.buildActivity(CloudDiskHomeActivity.class,
                new Intent(app, CloudDiskHomeActivity.class)).setup().get();
        View[] row = new View[1];
        assertTrue(AppHost.waitFor(() -> (row[0] = row(home.getWindow().getDecorView(), "Photos")) != null));
        // each list the root's page is given from here on
        BaseRvAdapter<?> adapter = (BaseRvAdapter<?>) ((RecyclerView) row[0].getParent()).getAdapter();
        List<Object> given = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                for (BaseBlockItem<?> item : adapter.getItems()) {
                    Object data = item.getData();
                    // File entities are recorded by title and any other item data as it is. Trip
                    // exists only inside Photos, so a Trip entry means Photos' list was handed to
                    // the root page after the user had gone back.
                    given.add(data instanceof CloudFileEntity ? ((CloudFileEntity) data).getTitle() : data);
                }
            }
        });
        // into Photos, and back before its list is loaded from the local cache
        ThreadPoolExecutor io = (ThreadPoolExecutor) CloudDiskExecutorHelper.getInstance().getDiskIOExecutor();
        // This is the baseline for the wait below. Two or more extra completed tasks, with none
        // running or queued, mean the loads set off by the click and the back press are over
        // before the check.
        long done = io.getCompletedTaskCount();
        row[0].performClick();
        home.onBackPressed();
        assertTrue(AppHost.waitFor(() -> io.getCompletedTaskCount() >= done + 2 && io.getActiveCount() == 0
                && io.getQueue().isEmpty()));
        AppHost.idle();
        assertFalse(given.toString(), given.contains("Trip"));
    }

    /** The shown row of a list under view that shows the text, else null. */
    private static View row(View view, String text) {
        // The view is tested before its children, so the row itself is returned rather than a text
        // view inside it. The search is depth-first and stops at the first match.
        if (view.isShown() && view.getParent() instanceof RecyclerView && ScreenTexts.texts(view).contains(text)) {
            return view;
        }
        // The instanceof test in the loop condition makes the loop run zero times for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
