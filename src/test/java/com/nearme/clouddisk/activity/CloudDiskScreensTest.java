/*
 * Opens each of the cloud disk's secondary screens with the intent or extras it reads, then checks
 * the effect on the screen, on the transfer database or on a local cloud server that setUp starts
 * and tearDown stops. The open helper builds a screen and waits for a text. The view, find and row
 * helpers locate a shown label and the list row holding it, which tests click or long-click to
 * select. Tests seed server state through DiskPart with the signed-in token, and some request
 * lists through CloudDiskNetDataHelper before a screen opens.
 */
package com.nearme.clouddisk.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.ScreenTexts;
import apphost.DiskHost;
import apphost.MediaStoreStandIn;
import cloudserver.DiskPart;
import cloudserver.LocalCloudServer;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.util.CloudDiskWebHelper;
import com.nearme.clouddisk.template.activity.MediaBaseActivity;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;
import com.coloros.cloud.R;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearBottomNavigationView;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud disk's other screens, opened with their intents by a signed-in user: the file picker lists the local
 * storage; choosing a location lists the server's folders; a file moves into the folder chosen; the transfer list
 * shows its two lists and a queued upload; the settings show the space the server gives; the album picker uploads the
 * gallery's photos it chose to the server; the cloud image browser deletes the photo it shows; the recycle bin restores
 * the file chosen and says how many; the about page loads the
 * server's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskScreensTest {
    private Application app;
    private LocalCloudServer server;
    private String token;
    /**
     * Stays null unless the album picker test creates it, which is why tearDown checks it before
     * removing what it made.
     */
    private MediaStoreStandIn media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = DiskHost.start(app, signedIn);
        token = signedIn[0];
    }

    @After
    public void tearDown() {
        if (media != null) {
            media.removeMade();
        }
        server.stop();
    }

    /**
     * The intent's class is replaced by the screen, so callers pass bare intents that carry only
     * extras. The wait's outcome is not checked here: the texts last read are returned either way,
     * and the caller's assertion prints them on failure.
     */
    private List<String> open(Class<? extends Activity> screen, Intent intent, String shown) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
        // The array slot lets the polling lambda hand back the texts it read; the generic array is
        // created raw.
        List<String>[] texts = new List[1];
        AppHost.waitFor(() -> (texts[0] = ScreenTexts.texts(activity.getWindow().getDecorView())).contains(shown));
        return texts[0];
    }

    @Test
    public void filePickerListsTheLocalStorage() throws Exception {
        // Writes a one-byte file at the external storage root, where the picker must list it next
        // to its Upload action.
        Files.write(new File(Environment.getExternalStorageDirectory(), "report.txt").toPath(), new byte[] {1});
        List<String> texts = open(FileBrowserPickerActivity.class, new Intent(), "report.txt");
        assertTrue(texts.toString(), texts.contains("report.txt") && texts.contains("Upload"));
    }

    @Test
    public void choosingALocationListsTheServersFolders() throws Exception {
        DiskPart.addFolder(server, token, "-1", "Photos");
        ArrayList<CloudFileEntity> root = new ArrayList<>();
        root.add(CloudDiskSettingManager.getInstance().createRootFileEntity());
        // The navigate list holds only the root entity, so the chooser starts at the root and
        // lists its folders, Photos among them.
        Intent choose = new Intent().putExtra("intent_operate_type", 2).putParcelableArrayListExtra("navigate_list", root);
        List<String> texts = open(CloudFileOperateActivity.class, choose, "Photos");
        assertTrue(texts.toString(), texts.contains("Photos") && texts.contains("Choose a location"));
    }

    @Test
    public void movesAFileIntoTheFolderChosen() throws Exception {
        String docs = DiskPart.addFolder(server, token, "-1", "Docs");
        // Photos sits inside Docs next to notes.txt, so the file moves from Docs into Docs/Photos.
        String photos = DiskPart.addFolder(server, token, docs, "Photos");
        DiskPart.addFile(server, token, docs, "notes.txt", new byte[] {1});
        Activity home = Robolectric.buildActivity(CloudDiskHomeActivity.class,
                new Intent(app, CloudDiskHomeActivity.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> view(home, "Docs") != null));
        // Entering Docs loads its list, which must show notes.txt before the file can be
        // long-clicked to select it.
        row(view(home, "Docs")).performClick();
        assertTrue(AppHost.waitFor(() -> view(home, "notes.txt") != null));
        // select the file, then Move: the location chooser opens
        row(view(home, "notes.txt")).performLongClick();
        AppHost.idle();
        // Clears earlier starts, so the next started activity is the chooser that Move opens.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.navigation_move).performClick();
        Intent[] move = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (move[0] = shadowOf(app).getNextStartedActivity()) != null));
        Activity chooser = Robolectric.buildActivity(CloudFileOperateActivity.class, move[0]).setup().get();
        assertTrue(AppHost.waitFor(() -> view(chooser, "Photos") != null));
        // Clicking Photos enters that folder, which makes it the destination the confirm button
        // returns.
        row(view(chooser, "Photos")).performClick();
        AppHost.idle();
        chooser.findViewById(R.id.btn_confirm).performClick();
        // The chooser has finished with result code 201 by the time the confirm click returns.
        assertEquals(201, shadowOf(chooser).getResultCode());

        // Hands the chooser's result back to the home screen as the reply to the move intent. The
        // move runs only after that, so the server is polled until notes.txt is listed under
        // Photos.
        shadowOf(home).receiveResult(move[0], 201, shadowOf(chooser).getResultIntent());
        assertTrue(AppHost.waitFor(() -> DiskPart.items(server, token, photos).containsKey("notes.txt")));
    }

    @Test
    public void aFolderLeftBeforeItsListLoadsLeavesTheListShownAlone() throws Exception {
        String photos = DiskPart.addFolder(server, token, "-1", "Photos");
        DiskPart.addFolder(server, token, photos, "Trip");
        // Both lists are requested ahead of time, so entering Photos has a list to load.
        BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList("-1"));
        BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList(photos));
        ArrayList<CloudFileEntity> root = new ArrayList<>();
        root.add(CloudDiskSettingManager.getInstance().createRootFileEntity());
        Activity chooser = Robolectric.buildActivity(CloudFileOperateActivity.class, new Intent(app,
                CloudFileOperateActivity.class).putExtra("intent_operate_type", 2).putParcelableArrayListExtra("navigate_list", root)).setup().get();
        assertTrue(AppHost.waitFor(() -> view(chooser, "Photos") != null));
        // each list the root's page is given from here on
        View list = row(view(chooser, "Photos"));
        // Climbs from the row to the RecyclerView that holds it; that list's adapter is observed
        // below.
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        BaseRvAdapter<?> adapter = (BaseRvAdapter<?>) ((RecyclerView) list).getAdapter();
        List<String> given = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                for (BaseBlockItem<?> item : adapter.getItems()) {
                    // Every item's data is cast to CloudFileEntity, so this list is expected to
                    // hold only file entities. A Trip title means Photos' list reached the root
                    // page after going back.
                    given.add(((CloudFileEntity) item.getData()).getTitle());
                }
            }
        });
        // into Photos, and back before its list is loaded from the local cache
        ThreadPoolExecutor io = (ThreadPoolExecutor) CloudDiskExecutorHelper.getInstance().getDiskIOExecutor();
        // This is the baseline for the wait below. Two or more extra completed tasks, with none
        // running or queued, mean the loads set off by the click and the back press have ended.
        long done = io.getCompletedTaskCount();
        row(view(chooser, "Photos")).performClick();
        chooser.onBackPressed();
        assertTrue(AppHost.waitFor(() -> io.getCompletedTaskCount() >= done + 2 && io.getActiveCount() == 0
                && io.getQueue().isEmpty()));
        AppHost.idle();
        assertFalse(given.toString(), given.contains("Trip"));
    }

    @Test
    public void renamesAFileKeepingBothItsExtensions() throws Exception {
        // The name has two extensions, and the rename must keep ".tar.gz" whole, not only ".gz".
        DiskPart.addFile(server, token, "-1", "backup.tar.gz", new byte[] {1});
        Activity home = Robolectric.buildActivity(CloudDiskHomeActivity.class,
                new Intent(app, CloudDiskHomeActivity.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> view(home, "backup.tar.gz") != null));
        // select the file, then Rename: the dialog shows the name without its extensions
        row(view(home, "backup.tar.gz")).performLongClick();
        AppHost.idle();
        home.findViewById(R.id.navigation_rename).performClick();
        NearAlertDialog[] dialog = new NearAlertDialog[1];
        // Polls for the latest dialog, cast to NearAlertDialog, until it is showing.
        assertTrue(AppHost.waitFor(() -> (dialog[0] = (NearAlertDialog) ShadowDialog.getLatestDialog()) != null
                && dialog[0].isShowing()));
        EditText name = dialog[0].findViewById(R.id.edit);
        // The edit field shows "backup", the name up to the first dot. Typing "archive" must then
        // give "archive.tar.gz" on the server.
        assertEquals("backup", name.getText().toString());
        name.setText("archive");
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> DiskPart.items(server, token, "-1").containsKey("archive.tar.gz")));
    }

    /** The shown TextView of the screen holding the text, else null. */
    private static TextView view(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        // Of all the matches find collects, the first in depth-first order is returned.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View view, String text, List<TextView> found) {
        // Matches only the exact text of a shown TextView. It keeps searching the whole tree after
        // a match, so find collects every such view.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The list row that holds the view. */
    private static View row(View view) {
        View row = view;
        // Each list row's root view carries root_view_id; a view that has that id itself is
        // returned as it is.
        while (row.getId() != R.id.root_view_id) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void transfersShowBothLists() throws Exception {
        // "No transfers" is the empty lists' text and is waited for as the sign that the screen
        // has loaded.
        List<String> texts = open(UpDownFileManageActivity.class, new Intent(), "No transfers");
        assertTrue(texts.toString(), texts.contains("Uploads") && texts.contains("Downloads") && texts.contains("No transfers"));
    }

    @Test
    public void transfersListAQueuedUpload() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        Files.write(file.toPath(), new byte[] {1, 2});
        // Queues one local file, paired with Uri.EMPTY, for the root folder "-1".
        CloudTransferManager.getInstance().uploadFileList(Collections.singletonList(file),
                Collections.singletonList(Uri.EMPTY), "-1");
        // The list is opened only after the upload's record exists under transfer type "0", the
        // same query the sharing and album tests use.
        assertTrue(AppHost.waitFor(() -> !CloudDiskTransferManagerDbHelper.getInstance().queryByTransferType("0").isEmpty()));
        List<String> texts = open(UpDownFileManageActivity.class, new Intent(), "plan.txt");
        // "Uploading (1)" counts the one queued file, and "2 B" is the size of the two bytes
        // written.
        assertTrue(texts.toString(), texts.contains("Uploading (1)") && texts.contains("plan.txt") && texts.contains("2 B"));
    }

    @Test
    public void recycleBinRestoresTheFileChosenAndSaysHowMany() throws Exception {
        String old = DiskPart.addFile(server, token, "-1", "old.txt", new byte[] {1});
        BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList("-1"));
        // The root list is requested before the batch delete, as in the helper's own delete test,
        // and the delete sends old.txt to the recycle bin.
        BinderCalls.call(() -> CloudDiskNetDataHelper.deleteFileDirByBatch("-1", Collections.singletonList(old)));
        CloudDiskRestoreActivity bin = Robolectric.buildActivity(CloudDiskRestoreActivity.class,
                new Intent(app, CloudDiskRestoreActivity.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> view(bin, "old.txt") != null));
        row(view(bin, "old.txt")).performLongClick();
        AppHost.idle();
        ((NearBottomNavigationView) bin.findViewById(R.id.bottom_navigation_view)).getMenu()
                .performIdentifierAction(R.id.action_menu_recover_restore, 0);
        // Restore runs through the bottom navigation menu's action for the selected row. Restoring
        // one file must show the toast "1 file restored", and the file must be back in the
        // server's root.
        assertTrue(AppHost.waitFor(() -> "1 file restored".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(DiskPart.items(server, token, "-1").containsKey("old.txt"));
    }

    @Test
    public void sharingAFileFromDownloadsQueuesItsUpload() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "CloudDiskScreensTest_invoice.pdf");
        Files.write(file.toPath(), new byte[] {1, 2});
        // the system's downloads documents, whose ids are "raw:" and the file's path on current versions
        ProviderInfo downloads = new ProviderInfo();
        // The downloads documents provider is registered with the documents provider intent
        // filter, so the shared URI resolves to a documents provider.
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "com.android.providers.downloads.DownloadStorageProvider";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName,
                downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Intent send = new Intent(Intent.ACTION_SEND);
        // The shared document's id is "raw:" followed by the file's absolute path, sent in a
        // raw-URI clip with an empty label.
        send.setClipData(ClipData.newRawUri("", DocumentsContract.buildDocumentUri(downloads.authority,
                "raw:" + file.getPath())));
        CloudFileOperateActivity page = Robolectric.buildActivity(CloudFileOperateActivity.class,
                send.setClass(app, CloudFileOperateActivity.class)).setup().get();
        // Waits until the screen either gives up or closes its loading dialog. The next assertion
        // then fails at once if it gave up, instead of timing out later.
        assertTrue(AppHost.waitFor(() -> page.isFinishing() || !page.isDialogLoading()));
        assertFalse(page.isFinishing());
        page.findViewById(R.id.btn_confirm).performClick();
        // The queued record's local path must be the shared file's own path.
        assertTrue(AppHost.waitFor(() -> CloudDiskTransferManagerDbHelper.getInstance().queryByTransferType("0")
                .stream().anyMatch(row -> file.getPath().equals(row.getLocalPath()))));
    }

    @Test
    public void settingsShowTheSpaceTheServerGives() throws Exception {
        // The used and total space shown come from what the server reports; the test waits for
        // that text, then asserts it.
        List<String> texts = open(CloudDiskSettingActivity.class, new Intent(), "0 MB of 5 GB used");
        assertTrue(texts.toString(), texts.contains("0 MB of 5 GB used"));
    }

    @Test
    public void cloudImageBrowserDeletesThePhotoItShows() throws Exception {
        DiskPart.addFile(server, token, "-1", "sea.jpg", new byte[] {1, 2, 3});
        List<MediaEntity> photos = new ArrayList<>();
        // The first entry of the root list, sea.jpg, becomes the browser's only media entity
        // through the static setter, and view_position 0 opens it.
        photos.add(new MediaEntity(BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList("-1")).getDataList().get(0)));
        MediaBaseActivity.setmMediaEntities(photos);
        CloudImgBrowserActivity browser = Robolectric.buildActivity(CloudImgBrowserActivity.class,
                new Intent(app, CloudImgBrowserActivity.class).putExtra("view_position", 0)).setup().get();
        AppHost.idle();
        // The delete dialog's neutral button confirms. The server's root must then be empty and
        // the browser finishing.
        browser.findViewById(R.id.delete_btn).performClick();
        ((NearAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppHost.waitFor(() -> DiskPart.items(server, token, "-1").isEmpty() && browser.isFinishing()));
    }

    @Test
    public void aboutPageLoadsTheServersPage() throws Exception {
        server.putPage("/clouddriveintroduce.html", "<html><body>Cloud Drive</body></html>");
        // openAboutPage starts the web screen; the started intent is caught and the screen is
        // built from it.
        CloudDiskWebHelper.openAboutPage(app);
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        CloudDiskWebActivity page = Robolectric.buildActivity(CloudDiskWebActivity.class, started[0]).setup().get();
        // The web view is taken as the first child of fl_content.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.fl_content)).getChildAt(0);
        // startsWith allows anything after the page path. String.valueOf turns a missing URL into
        // "null", which fails the check instead of throwing.
        assertTrue(AppHost.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .startsWith(server.getBaseUrl() + "/clouddriveintroduce.html")));
        assertEquals("Usage statement", String.valueOf(page.getTitle()));
    }

    @Test
    public void albumPickerUploadsTheChosenPhotos() throws Exception {
        media = MediaStoreStandIn.phone();
        File photo = media.takePhoto("CloudDiskScreensTest_beach.jpg", new byte[] {1, 2, 3});
        ArrayList<CloudFileEntity> root = new ArrayList<>();
        root.add(CloudDiskSettingManager.getInstance().createRootFileEntity());
        Intent pick = new Intent(app, AlbumImgPickerActivity.class).putExtra("key_entity_list", root);
        AlbumImgPickerActivity picker = Robolectric.buildActivity(AlbumImgPickerActivity.class, pick).setup().get();
        // Waits for "Camera" to show, the sign that the gallery has been read.
        assertTrue(AppHost.waitFor(() -> ScreenTexts.texts(picker.getWindow().getDecorView()).contains("Camera")));

        picker.getSupportActionBar().getCustomView().findViewById(R.id.tv_choose_or_cancel).performClick();
        // After the action bar's choose button is clicked, the upload button counts one photo, the
        // only one taken.
        assertTrue(ScreenTexts.texts(picker.getWindow().getDecorView()).contains("Upload (1)"));
        picker.findViewById(R.id.btn_upload).performClick();
        assertTrue(AppHost.waitFor(() -> CloudDiskTransferManagerDbHelper.getInstance().queryByTransferType("0")
                .stream().anyMatch(row -> photo.getPath().equals(row.getLocalPath()))));
        // The picker has finished with result code 204 once the upload is queued.
        assertEquals(204, shadowOf(picker).getResultCode());
        assertTrue("the photo reaches the server", AppHost.waitWithServices(app,
                () -> DiskPart.items(server, token, "-1").containsKey(photo.getName())));
        JsonObject item = DiskPart.items(server, token, "-1").get(photo.getName());
        // The server's content is looked up by the item's fileMD5 and must equal the three bytes
        // written.
        assertArrayEquals(new byte[] {1, 2, 3}, DiskPart.content(server, token, item.get("fileMD5").getAsString()));
    }

    @Test
    public void localImageBrowserTogglesThePhotosChoice() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "beach.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // The entity is built by hand with a path, a MIME type and a title, without a media query.
        MediaEntity entity = new MediaEntity();
        entity.setLocalPath(photo.getPath());
        entity.setMimeType("image/jpeg");
        entity.setTitle("beach.jpg");
        List<MediaEntity> photos = new ArrayList<>();
        photos.add(entity);
        MediaBaseActivity.setmMediaEntities(photos);
        LocalImgBrowserActivity browser = Robolectric.buildActivity(LocalImgBrowserActivity.class,
                new Intent(app, LocalImgBrowserActivity.class).putExtra("view_position", 0)).setup().get();
        AppHost.idle();
        // Clicking the bottom bar toggles the shown photo's choice. The entity must then be
        // selected and the check box must show the select-all state.
        browser.findViewById(R.id.ll_bottom).performClick();
        assertTrue(entity.isSelected());
        NearCheckBox box = browser.findViewById(R.id.check_box);
        assertEquals(InnerCheckBox.getSelectAllState(), box.getState());
    }
}
