package com.coloros.cloud.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.R;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.glide.RotateTransformation;
import com.coloros.cloud.pager.GridDividerDecoration;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareDownloadManager.DownloadListener;
import com.coloros.cloud.share.download.ShareDownloadManager;
import com.coloros.cloud.gallery.share.model.CloseDialogEvent;
import com.coloros.cloud.share.model.ImageMetadata;
import com.coloros.cloud.share.model.IntValue;
import com.coloros.cloud.sharing.album.model.ShareImageChangedEvent;
import com.coloros.cloud.share.model.StringHolder;
import com.coloros.cloud.sharing.album.model.SyncFileChangedEvent;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.DeviceStatusListener;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.syncfile.Md5ProgressListener;
import com.coloros.cloud.syncfile.SyncContract;
import com.coloros.cloud.syncfile.SyncNotifier;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.photoview.SinglePhotoActivity;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import app.upload.crypto.FileUtil;
import text.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 共享相册详情页面
 *
 */
public class AlbumDetailActivity extends AlbumBaseActivity implements DownloadListener,
        DeviceStatusListener, View.OnClickListener {

    private static final String TAG = "AlbumDetailActivity";
    NearRecyclerView recyclerView = null;
    GridLayoutManager layoutManager = null;
    /**
     * True while every image is selected. The select-all toggle sets it, updateTitle recomputes it
     * from whether selectedPositions covers all of images, and the adapter reads it to show every
     * bound check box as checked.
     */
    private boolean allSelected = false;
    /**
     * Set when the selection is dropped, so that items rebound afterwards hide and uncheck their
     * boxes. startEditMode clears it, and so does the first setCheckBoxState call that shows a
     * box.
     */
    private boolean deselectPending = false;
    private TextView saveButton = null;
    AlbumDetailActivity.AlbumAdapter adapter;
    private NearAlertDialog dialog;
    private TextView removeButton = null;
    SharedAlbumEntity album = null;
    /**
     * Album images in grid order. Entries of selectedPositions index into this list, so a position
     * is only valid against the list it was taken from.
     */
    ArrayList<SharedImageEntity> images = null;
    /**
     * Images with an empty file id, rebuilt by queueImagesForSync. onFailed drops entries whose
     * file id is reported as failed, and containsPendingMd5 scans the list under lock. The
     * copy-on-write list lets those removals happen while the list is being iterated.
     */
    CopyOnWriteArrayList<SharedImageEntity> pendingImages =
            new CopyOnWriteArrayList<SharedImageEntity>();
    private boolean isCreatingAlbum = false;
    /**
     * Static, so the md5 scan in containsPendingMd5 is serialised across all instances of this
     * activity rather than per instance. queueImagesForSync synchronises on the instance instead.
     */
    static Object lock = new Object();
    /**
     * True between startEditMode and exitEditMode. It decides whether back leaves edit mode or
     * closes the page.
     */
    boolean editMode = false;
    /**
     * Created in onCreate before initToolbar, because initToolbar already posts through it via
     * setBottomBarVisible.
     */
    Handler mainHandler = null;
    private MenuItem editMenuItem = null;
    String albumTitle = null;
    private View bottomBar = null;
    private View shareActionView = null;
    boolean syncing = false;
    /**
     * Set when a batch save starts. onNetworkChanged stops the download and shows the prompt again
     * only while the flag is set. onAllDone, onCancelled, closeDialog and a lost connection clear
     * it.
     */
    boolean networkDialogPending = false;
    /**
     * Snapshot of the selected entities taken by collectSelected. showSaveDialog sums their sizes
     * and saveBatchToGallery hands them to the download manager.
     */
    private CopyOnWriteArrayList<SharedImageEntity> selectedImages =
            new CopyOnWriteArrayList<SharedImageEntity>();
    /**
     * True when startSyncIfNeeded found no usable network and left the adapter waiting.
     * refreshPendingList then pushes the pending list to the adapter.
     */
    private boolean waitingForSync = false;
    /**
     * True when the sync-state check in startSyncIfNeeded held. Together with a non-empty pending
     * list, it also makes refreshPendingList push that list.
     */
    private boolean uploadPending = false;
    /**
     * File keys of the images chosen for deletion, rebuilt on each delete click alongside the
     * global ids handed to the dialog listener.
     */
    ArrayList<String> selectedKeys = new ArrayList<String>();
    /**
     * Set by queueImagesForSync when at least one image lacks a file id. Unless it is set,
     * startSyncIfNeeded makes no sync decision.
     */
    private boolean needsSyncCheck = false;
    /**
     * Adapter positions of the selected images, in the order they were added. Select-all fills it
     * with 0 to images.size() - 1.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    int syncRetryCount;

    /**
     * With the flag cleared, onNetworkChanged no longer stops the download or shows the size
     * prompt again.
     */
    @Override
    public void onAllDone() {
        this.networkDialogPending = false;
    }

    @Override
    public void onCancelled() {
        this.networkDialogPending = false;
    }

    @Override
    public void onChargingStateChanged(boolean charging, int level) {
    }

    /**
     * Each pending image whose file id appears in failedList is dropped from pendingImages. The
     * copy-on-write iterator walks a snapshot, so removing entries inside the loop does not
     * disturb it.
     */
    @Override
    public void onFailed(ArrayList<String> failedList) {
        Iterator it = this.pendingImages.iterator();
        while (it.hasNext()) {
            SharedImageEntity sharedImageEntity = (SharedImageEntity) it.next();
            if (failedList.contains(sharedImageEntity.getFileId())) {
                this.pendingImages.remove(sharedImageEntity);
            }
        }
    }

    /**
     * Edit mode ends with the bottom bar kept, and the bar is then hidden here. exitEditMode does
     * nothing if edit mode was already left.
     */
    @Override
    public void onStarted() {
        exitEditMode(true);
        setBottomBarVisible(false);
    }

    @Override
    public void onNetworkChanged(int networkType) {
        LogHelper.logValue("[onNetworkChanged] networkType=", networkType, TAG);
        // On type 1 with only mobile data, a pending download that is still running (its progress
        // dialog shows; a one-photo save that failed leaves the flag set) is stopped and the size
        // prompt is shown again, if that prompt is enabled.
        if (networkType == 1) {
            if (this.networkDialogPending && ShareDownloadManager.INSTANCE.isDownloading() && PrefUtils.isTodayExpired(this, "shared_album")
                    && CloudUtils.isMobileDataNetwork(this) && !CloudUtils.isWlanNetwork(this)) {
                ShareDownloadManager.INSTANCE.finishDownload();
                showSaveDialog();
            }
            // Separately from any download, upload syncing is paused whenever type 1 arrives while
            // on mobile data without WLAN.
            if (CloudUtils.isMobileDataNetwork(this) && !CloudUtils.isWlanNetwork(this)) {
                CloudSyncManager.getInstance().pauseSyncType(CloudSyncManager.TYPE_SYNC_UPLOAD);
            }
        } else if (networkType == 0 && !CloudUtils.hasConnectedNetwork(this)) {
            // On type 0 with no connected network, whichever save dialog is showing is dismissed
            // with a toast, and the running-batch flag is cleared.
            if (this.dialog != null && this.dialog.isShowing()) {
                this.networkDialogPending = false;
                this.dialog.dismiss();
                Toast.makeText(this, getString(R.string.cloud_space_network_disconnect_message),
                        1).show();
            }
            if (ShareDownloadManager.INSTANCE.isDialogShowing()) {
                this.networkDialogPending = false;
                ShareDownloadManager.INSTANCE.dismissDialog();
                Toast.makeText(this, getString(R.string.cloud_space_network_disconnect_message),
                        1).show();
            }
        }
        // Every network change re-queues pending uploads and decides again whether sync can start,
        // since that choice depends on the current network.
        if (!CloudUtils.isEmpty(this.images)) {
            queueImagesForSync(this.images);
            startSyncIfNeeded();
        }
        // Any type other than 0 also refreshes the album in the background through
        // AlbumDetailRefreshRunnable.
        if (networkType != 0) {
            ThreadUtils.runInBackground(new AlbumDetailRefreshRunnable(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the page was hidden are picked up. Null
        // means no StringHolder is passed on to the load.
        refreshAlbum(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Maps selectedPositions to entities from images, in selection order. With ownOnly, entities
     * whose isOwnImage is false are skipped. Every position must be a valid index into images.
     */
    private List<SharedImageEntity> getSelectedImages(boolean ownOnly) {
        List selected = new ArrayList();
        if (!this.selectedPositions.isEmpty()) {
            Iterator it = this.selectedPositions.iterator();
            while (it.hasNext()) {
                int position = ((Integer) it.next()).intValue();
                if (!ownOnly || ((SharedImageEntity) this.images.get(position)).isOwnImage()) {
                    selected.add(this.images.get(position));
                }
            }
        }
        return selected;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(IntValue intValue) {
        // Requires album to be non-null when the event arrives. If the re-query is rejected by
        // CloudUtils.isEmpty, a toast chosen by the value (-1, -2 or anything else) is shown and the page
        // closes.
        List list = ShareGalleryDbManager.getInstance().queryAlbumInfoByClientGroupId(this.album.getClientGroupId());
        if (CloudUtils.isEmpty(list)) {
            if (intValue.value == -1) {
                showToast(R.string.shared_member_not_exist);
                LogUtil2.d(TAG, "Event(AlbumUpdateAfterCreate event)------>" + getString(
                        R.string.shared_member_not_exist));
            } else if (intValue.value == -2) {
                showToast(R.string.shared_album_needless_create_but_waiting);
                LogUtil2.d(TAG, "Event(AlbumUpdateAfterCreate event)------>" + getString(
                        R.string.shared_album_needless_create_but_waiting));
            } else {
                showToast(R.string.shared_album_detail_error);
                LogUtil2.d(TAG, "Event(AlbumUpdateAfterCreate event)------>" + getString(
                        R.string.shared_album_detail_error));
            }
            finish();
            return;
        }
        // The first row of the re-query replaces the album held by the page.
        this.album = (SharedAlbumEntity) list.get(0);
    }

    /**
     * 更新底部按钮
     */
    private void updateButtonStates() {
        // An empty selection disables both buttons. An owner with nothing pending can save and
        // remove. Otherwise, a selected image whose md5 is still pending disables save and enables
        // remove at once. If none is pending, save is enabled, and remove is enabled only when a
        // selected image is the user's own. Example: a non-owner selects positions 0 and 2, only
        // image 2 is their own, and neither md5 is pending, so both buttons end enabled; if
        // neither image were their own, remove would end disabled.
        boolean isEmpty = this.selectedPositions.isEmpty();
        boolean saveEnabled = false;
        boolean removeEnabled = true;
        if (!isEmpty) {
            if (this.album == null || !this.album.isOwner() || !this.pendingImages.isEmpty()) {
                boolean hasOwnImage = false;
                Iterator it = this.selectedPositions.iterator();
                while (it.hasNext()) {
                    Integer num = (Integer) it.next();
                    if (!this.pendingImages.isEmpty() && containsPendingMd5(
                            ((SharedImageEntity) this.images.get(num.intValue())).getMd5())) {
                        this.saveButton.setEnabled(saveEnabled);
                        this.removeButton.setEnabled(removeEnabled);
                        return;
                    }
                    if (((SharedImageEntity) this.images.get(num)).isOwnImage()) {
                        hasOwnImage = true;
                    }
                }
                saveEnabled = true;
                removeEnabled = hasOwnImage;
            } else {
                saveEnabled = true;
            }
        } else {
            removeEnabled = false;
        }
        this.saveButton.setEnabled(saveEnabled);
        this.removeButton.setEnabled(removeEnabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(StringHolder stringHolder) {
        // Any StringHolder event triggers a reload that carries the holder through to
        // AlbumLoadRunnable.
        refreshAlbum(stringHolder);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The handler must exist before initToolbar, whose setBottomBarVisible call posts through
        // it, and before device-status callbacks can reach startSyncIfNeeded, which also posts
        // through it.
        this.mainHandler = new Handler(getMainLooper());
        DeviceStatusDispatcher.getInstance(this).registerListener(this);
        Intent intent = getIntent();
        // The creating flag is read only here. refreshAlbum later clears the extra in the intent
        // but leaves this field unchanged.
        this.isCreatingAlbum = intent.getBooleanExtra("is_create_share_album", false);
        this.albumTitle = intent.getStringExtra("title");
        // The layout must be set before initToolbar looks up its views.
        setContentView(R.layout.cloud_activity_album_detail);
        initToolbar();
        if (!TextUtils.isEmpty(this.albumTitle)) {
            setTitle(this.albumTitle);
        }
        // Runs AlbumShareRunnable off the main thread. Album loading itself starts from onResume
        // through refreshAlbum.
        ThreadUtils.runInBackground(new AlbumShareRunnable(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 171 is the request code of the shared-member page.
        if (requestCode == 171 && resultCode == RESULT_OK && intent.getBooleanExtra("request_result_finish", false)) {
            finish();
        }
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        hideDivider();
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        com.coloros.cloud.util.CloudUtils.setFullScreenFlags(window);
        // Every later method uses the views looked up here, so initToolbar must run after
        // setContentView and before any button or grid update.
        this.recyclerView = (NearRecyclerView) findViewById(R.id.recycler_view);
        this.bottomBar = findViewById(R.id.layout_share_bottom_bar);
        this.shareActionView = findViewById(R.id.share_action_view);
        this.saveButton = (TextView) findViewById(R.id.bottom_bar_btn_save);
        this.removeButton = (TextView) findViewById(R.id.bottom_bar_btn_delete);
        this.adapter = new AlbumDetailActivity.AlbumAdapter(this);
        this.recyclerView.addItemDecoration(new GridDividerDecoration(this, R.drawable.album_grid_divider));
        // Four columns. AlbumSpanSizeLookup sets how many columns each position spans, the footer
        // included.
        this.layoutManager = new GridLayoutManager(this, 4);
        this.layoutManager.setSpanSizeLookup(new AlbumSpanSizeLookup(this));
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.shareActionView.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.removeButton.setOnClickListener(this);
        // The bottom bar starts hidden and is shown by startEditMode.
        setBottomBarVisible(false);
        // 添加布局变化监听器
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new AlbumDetailLayoutListener(this));
    }

    /**
     * Static entry points that let helper classes reach these instance methods of a given
     * activity.
     */
    static void callRefreshAlbum(AlbumDetailActivity activity, StringHolder stringHolder) {
        activity.refreshAlbum(stringHolder);
    }

    static void callQueueImagesForSync(AlbumDetailActivity activity, ArrayList list) {
        activity.queueImagesForSync(list);
    }

    static void callSetCheckBoxState(AlbumDetailActivity activity, NearCheckBox box, boolean visible) {
        activity.setCheckBoxState(box, visible);
    }

    /**
     * Opens the single-photo viewer at the tapped position. It passes the album, the image's
     * latitude, longitude and date taken, and the whole image list when that list is non-empty. If
     * there is no album, checkAlbumAvailable finishes the page and nothing is opened.
     */
    static void openSinglePhoto(AlbumDetailActivity activity, int position, double latitude,
            double longitude, long dateTaken) {
        if (activity.checkAlbumAvailable(false)) {
            Intent intent = new Intent(activity, SinglePhotoActivity.class);
            intent.putExtra("view_position", position);
            intent.putExtra("add_in_album_client_groupId", activity.album.getClientGroupId());
            intent.putExtra("args_album_entity", activity.album);
            intent.putExtra("extra_image_latitude", latitude);
            intent.putExtra("extra_image_longitude", longitude);
            intent.putExtra("extra_image_datataken", dateTaken);
            if (!CloudUtils.isEmpty(activity.images)) {
                intent.putExtra("extra_share_items", activity.images);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * With requireGroupId false, only the album's presence is checked, and the page finishes when
     * there is none. With true, a positive group id is also needed: an album whose group id is 0
     * shows the poor-network tip and returns false, but the page stays open.
     */
    private boolean checkAlbumAvailable(boolean requireGroupId) {
        SharedAlbumEntity album = this.album;
        if (album == null) {
            showToast(R.string.shared_album_detail_error);
            finish();
            return false;
        }
        if (requireGroupId && album.getGroupId() <= 0L) {
            showToast(R.string.poor_network_tip);
            return false;
        }
        return true;
    }

    void refreshAlbum(StringHolder stringHolder) {
        // While a newly created album has not been loaded yet, the extra is cleared in the intent
        // so that a later read of it gives false. The creation is reported, the header card is
        // shown, and LoadSharedAlbumTask loads the album off the main thread.
        if (this.isCreatingAlbum && this.album == null) {
            getIntent().putExtra("is_create_share_album", false);
            CloudUtils.reportCommonEvent("share_album_click_create_atlas_success", null);
            setHeaderVisible(true);
            ThreadUtils.runInBackground(new LoadSharedAlbumTask(this));
            return;
        }
        if (this.album == null) {
            // Without an album, the clientGroupId extra is looked up in the shared gallery
            // database on the calling thread. The first match becomes the album, and its group
            // name becomes the title.
            String stringExtra = getIntent().getStringExtra("clientGroupId");
            if (!TextUtils.isEmpty(stringExtra)) {
                List list = ShareGalleryDbManager.getInstance().queryAlbumInfoByClientGroupId(stringExtra);
                if (!CloudUtils.isEmpty(list)) {
                    this.album = (SharedAlbumEntity) list.get(0);
                }
            }
            if (this.album != null) {
                this.albumTitle = this.album.getGroupName();
                setTitle(this.albumTitle);
            }
        }
        // Still no album, so nothing is loaded and the grid stays as it was.
        if (this.album == null) {
            return;
        }
        // Images are loaded by AlbumLoadRunnable on a background thread, carrying the event
        // holder, or null when called from onResume.
        ThreadUtils.runInBackground(new AlbumLoadRunnable(this, stringHolder));
    }

    private void setBottomBarVisible(boolean visible) {
        // The bar's visibility changes at once. AlbumSyncRunnable, with the same flag, runs later
        // on the main thread.
        this.bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.mainHandler.post(new AlbumSyncRunnable(this, visible));
    }

    private void setCheckBoxState(NearCheckBox nearCheckBox, boolean visible) {
        // A box is shown and checked together, or hidden and unchecked together: visible sets
        // state 2, hidden sets the unchecked state. Each call also recomputes the bottom buttons,
        // so binding a screen of items recomputes them once per item.
        int state;
        if (nearCheckBox != null) {
            nearCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                InnerCheckBox.getSelectAllState();
                state = 2;
            } else {
                state = InnerCheckBox.getUncheckedState();
            }
            nearCheckBox.setState(state);
        }
        updateButtonStates();
        // Showing any box ends a pending deselection, so later binds go back to reading
        // selectedPositions.
        if (this.deselectPending && visible) {
            this.deselectPending = false;
        }
    }

    private boolean containsPendingMd5(String md5) {
        // Linear scan by md5 under the static lock. It returns false when nothing is pending.
        synchronized (lock) {
            Iterator it = this.pendingImages.iterator();
            while (it.hasNext()) {
                if (((SharedImageEntity) it.next()).getMd5().equals(md5)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void updateCheckBoxes(boolean visible) {
        // On-screen items are updated directly. When hiding, nearby off-screen positions are also
        // rebound, so views just outside the screen take the new state.
        int findFirstVisibleItemPosition = this.layoutManager.findFirstVisibleItemPosition();
        int findLastVisibleItemPosition = this.layoutManager.findLastVisibleItemPosition();
        for (int i = findFirstVisibleItemPosition; i <= findLastVisibleItemPosition; i++) {
            View itemView = this.layoutManager.findViewByPosition(i);
            if (itemView != null) {
                setCheckBoxState((NearCheckBox) itemView.findViewById(R.id.checkbox), visible);
            }
        }
        if (!visible) {
            int itemCount = this.adapter.getItemCount();
            // At the top of the list, up to six positions below the screen are rebound. Example:
            // first 0, last 11 and 30 items notify positions 12 to 17; with 15 items the end is
            // capped at 14. Nothing is notified when the last visible position is already the
            // final item.
            if (findFirstVisibleItemPosition == 0) {
                int end = findLastVisibleItemPosition + 6;
                findLastVisibleItemPosition++;
                if (findLastVisibleItemPosition != itemCount) {
                    if (end >= itemCount) {
                        end = itemCount - 1;
                    }
                    while (findLastVisibleItemPosition <= end) {
                        this.adapter.notifyItemChanged(findLastVisibleItemPosition);
                        findLastVisibleItemPosition++;
                    }
                    return;
                }
                return;
            }
            // Otherwise, up to eight positions above the screen are rebound, clamped at 0.
            // Example: a first visible position of 20 notifies 12 to 19, and one of 3 notifies 0
            // to 2. In this case positions below the screen are not rebound.
            int end = findFirstVisibleItemPosition - 1;
            findFirstVisibleItemPosition -= 8;
            if (findFirstVisibleItemPosition < 0) {
                findFirstVisibleItemPosition = 0;
            }
            if (end < 0) {
                end = 0;
            }
            while (findFirstVisibleItemPosition <= end) {
                this.adapter.notifyItemChanged(findFirstVisibleItemPosition);
                findFirstVisibleItemPosition++;
            }
        }
    }

    final void setHeaderVisible(boolean visible) {
        // The header card and the edit menu item are shown in opposite states. Each bound image
        // calls this with false. Showing the header hides the bottom bar and clears both adapter
        // sync flags, so a rebound footer hides its sync section until startSyncIfNeeded sets a
        // flag again.
        findViewById(R.id.album_detail_card_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            setBottomBarVisible(false);
            this.adapter.syncInProgress = false;
            this.adapter.syncPending = false;
        }
        if (this.editMenuItem != null) {
            this.editMenuItem.setVisible(!visible);
        }
    }

    @TargetApi(23)
    private void showSaveDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_save_to_album, null);
        ((CheckBox) dialogView.findViewById(R.id.activity_main_checkbox)).setOnCheckedChangeListener(
                new AlbumSharedCheckListener(this));
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this);
        Resources resources = getResources();
        Object[] formatArgs = new Object[1];
        // Total size in MiB, rounded up by adding one after integer division. Example: 3,500,000
        // bytes gives 3417 KiB, then 3 MiB, shown as 4. An exact 2 MiB (2,097,152 bytes) shows as
        // 3. With no selection, the size shown is 0.
        long totalSize = 0;
        if (!(this.selectedImages == null || this.selectedImages.size() <= 0)) {
            Iterator it = this.selectedImages.iterator();
            while (it.hasNext()) {
                totalSize += ((SharedImageEntity) it.next()).getSize();
            }
            totalSize = (totalSize / 1024) / 1024;
            totalSize++;
        }
        formatArgs[0] = Long.valueOf(totalSize);
        String message = resources.getString(R.string.pre_download_album_file_msg_span, formatArgs);
        AlertController.AlertParams alertParams = builder.P;
        alertParams.mTitle = message;
        alertParams.mView = dialogView;
        alertParams.mViewLayoutResId = 0;
        alertParams.mHasViewSpacing = false;
        alertParams.mForceDismiss = true;
        // AlbumDetailCancelListener goes on the negative button and AlbumDeleteConfirmListener on
        // the positive one, and each receives this activity.
        builder.setNegativeButton(R.string.cloud_second_password_ok, new AlbumDetailCancelListener(this));
        builder.setPositiveButton(R.string.cloud_delete_confirmation, new AlbumDeleteConfirmListener(this));
        // Kept in the field so that onNetworkChanged, closeDialog and onDestroy can dismiss it.
        this.dialog = builder.create();
        this.dialog.show();
    }

    final void saveBatchToGallery() {
        // The flag is set before the download starts, so a network change during the download can
        // stop the batch and show the prompt again. collectSelected must already have filled
        // selectedImages.
        this.networkDialogPending = true;
        ShareDownloadManager.INSTANCE.startDownload(this, this.selectedImages, this);
        // Reports the batch size, as a string, under save_number.
        Map map = new HashMap();
        map.put("save_number", String.valueOf(this.selectedImages.size()));
        CloudUtils.reportCommonEvent("share_album_atlas_batch_save", map);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cloud_sharealbum_detail_menu, menu);
        this.editMenuItem = menu.findItem(R.id.photos_normal_actionbar_edit);
        // The edit item is hidden while the album is being created or when there are no images.
        this.editMenuItem.setVisible(!this.isCreatingAlbum && !CloudUtils.isEmpty(this.images));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.photos_share_actionbar_cancel:
                // Cancel leaves edit mode and also hides the bottom bar.
                exitEditMode(false);
                return true;
            case R.id.photos_selection_for_add:
                if (checkAlbumAvailable(false)) {
                    // Opens the gallery's global selection with this album's name and client group
                    // id, passing this app's package and an action under nextPkg and nextAction.
                    Intent intent = new Intent("com.oppo.gallery3d.action.globalselection");
                    intent.setPackage("com.coloros.gallery3d");
                    intent.putExtra("nextPkg", "com.coloros.cloud");
                    intent.putExtra("nextAction", "com.coloros.intent.action.CLOUD_ALBUM_PUBLICATION");
                    intent.putExtra("add_in_album_name", this.albumTitle);
                    intent.putExtra("add_in_album_client_groupId", this.album.getClientGroupId());
                    startActivity(intent);
                    CloudUtils.reportCommonEvent("share_album_add_photo", null);
                    overridePendingTransition(R.anim.cloud_activity_in, R.anim.cloud_activity_out);
                }
                return true;
            case R.id.photos_share_actionbar_shared_members:
                // Needs a positive group id, whereas adding photos only needs an album.
                if (!checkAlbumAvailable(true)) {
                    return true;
                }
                Intent membersIntent = new Intent(this, SharedMemberActivity.class);
                membersIntent.putExtra("groupId", this.album.getGroupId());
                membersIntent.putExtra("is_album_owner", this.album.isOwner());
                membersIntent.putExtra("clientGroupId", this.album.getClientGroupId());
                membersIntent.putExtra("title", this.album.getGroupName());
                // onActivityResult matches request code 171 and closes this page when the result
                // asks it to finish.
                startActivityForResultSafely(membersIntent, 171);
                CloudUtils.reportCommonEvent("share_album_click_invite", null);
                return true;
            case R.id.photos_normal_actionbar_edit:
                if (!CloudUtils.isEmpty(this.images)) {
                    startEditMode();
                }
                return true;
            case R.id.photos_share_actionbar_selectall:
                // Toggles select-all. When selecting, the boxes are updated before the positions
                // are filled, so the button states computed inside updateCheckBoxes see an empty
                // list; the updateButtonStates call after the branch sees the full one. With 10
                // images, the list becomes 0 to 9.
                this.allSelected = !this.allSelected;
                this.selectedPositions.clear();
                if (this.allSelected) {
                    updateCheckBoxes(true);
                    for (int i = 0; i < this.images.size(); i++) {
                        this.selectedPositions.add(Integer.valueOf(i));
                    }
                } else {
                    // Deselecting marks later binds to hide their boxes until a box is shown
                    // again.
                    this.deselectPending = true;
                    updateCheckBoxes(false);
                }
                updateButtonStates();
                updateTitle();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    final void exitEditMode(boolean keepBottomBar) {
        // Acts only in edit mode, so a second call does nothing. The normal menu is inflated back,
        // and the edit item is read again from it.
        if (this.editMode) {
            this.editMode = false;
            setNavigationIcon(R.drawable.cloud_icon_back);
            // 取消标题居中对齐，恢复左对齐
            setIsTitleCenterStyle(false);
            setTitle(this.albumTitle);
            inflateMenu(R.menu.cloud_sharealbum_detail_menu);
            this.editMenuItem = getMenu().findItem(R.id.photos_normal_actionbar_edit);
            // onStarted passes true and hides the bar itself.
            if (!keepBottomBar) {
                setBottomBarVisible(false);
            }
            this.saveButton.setEnabled(false);
            this.removeButton.setEnabled(false);
            // Boxes are hidden before deselectPending is set. Items rebound after this also hide
            // their boxes, because the flag stays set until a box is shown.
            updateCheckBoxes(false);
            this.deselectPending = true;
            this.allSelected = false;
            this.selectedPositions.clear();
        }
    }

    /**
     * Rebuilds pendingImages from the entities with an empty file id, and adds an upload row for
     * each one whose md5 is not yet in the upload sync table. Example: of three entities, one has
     * a file id and two do not, and one of those two already has a row, so two become pending, one
     * row is inserted and one progress listener is registered. Empty input changes nothing, not
     * even needsSyncCheck.
     */
    private synchronized void queueImagesForSync(ArrayList<SharedImageEntity> entities) {
        if (!CloudUtils.isEmpty(entities)) {
            ContentValues contentValues;
            this.pendingImages.clear();
            Set hashSet = new HashSet();
            // All md5 values already queued are read first, and try-with-resources closes the
            // cursor. The content query runs on the calling thread, which is the main thread for
            // the event subscribers.
            try (Cursor query = getContentResolver().query(SyncContract.UPLOAD_SYNCS_URI, null, null,
                    null, null)) {
                if (query != null && query.moveToFirst()) {
                    do {
                        hashSet.add(query.getString(query.getColumnIndex("sync_file_md5")));
                    } while (query.moveToNext());
                }
            }
            this.needsSyncCheck = false;
            Iterator it = entities.iterator();
            while (it.hasNext()) {
                SharedImageEntity sharedImageEntity = (SharedImageEntity) it.next();
                if (TextUtils.isEmpty(sharedImageEntity.getFileId())) {
                    this.needsSyncCheck = true;
                    this.pendingImages.add(sharedImageEntity);
                    if (hashSet.isEmpty() || !hashSet.contains(sharedImageEntity.getMd5())) {
                        contentValues = new ContentValues();
                        contentValues.put("sync_file_path", sharedImageEntity.getFilePath());
                        contentValues.put("sync_file_md5", sharedImageEntity.getMd5());
                        contentValues.put("sync_file_id", sharedImageEntity.getFileId());
                        // Each new row is typed 1 and carries the path, the md5 and the file id as
                        // it stands. AlbumSyncCallback then follows that md5's progress.
                        contentValues.put("sync_type", Integer.valueOf(1));
                        getContentResolver().insert(SyncContract.UPLOAD_SYNCS_URI, contentValues);
                        SyncNotifier.getInstance().addProgressListener(
                                new AlbumSyncCallback(sharedImageEntity.getMd5(), this));
                    }
                }
            }
        }
    }

    final synchronized void startSyncIfNeeded() {
        if (this.needsSyncCheck) {
            // The sync service is started only when CloudUtils.hasConnectedNetwork holds and either the device is not on
            // mobile data alone or CloudUtils.isMobileDataNetwork is false. In every other case the adapter is put into the
            // waiting state.
            if (CloudUtils.hasConnectedNetwork(this) && (!CloudUtils.isMobileDataNetwork(this) || CloudUtils.isWlanNetwork(this)
                    || !CloudUtils.isMobileDataNetwork(this))) {
                // When GalleryProviderUtils.isSyncState holds, the adapter is put in its
                // in-progress state and uploadPending is set, without starting the service.
                // Otherwise all four flags are cleared and the sync service is started for module
                // album, with priority 70 and sync type 0.
                if (GalleryProviderUtils.isSyncState(this, false)) {
                    this.adapter.syncInProgress = true;
                    this.uploadPending = true;
                } else {
                    this.adapter.syncPending = false;
                    this.adapter.syncInProgress = false;
                    this.waitingForSync = false;
                    this.uploadPending = false;
                    Intent intent = new Intent("com.coloros.intent.action.cloud.sync_files");
                    intent.setPackage("com.coloros.cloud");
                    intent.putExtra("module", "album");
                    intent.putExtra("file_priority", 70);
                    intent.putExtra("sync_type", 0);
                    startService(intent);
                }
            } else {
                // No usable network: the footer shows the waiting texts, and refreshPendingList
                // pushes the pending list.
                this.adapter.syncPending = true;
                this.waitingForSync = true;
            }
        }
        // The refresh is posted on every call, even when nothing needed syncing.
        this.mainHandler.post(new AlbumRefreshRunnable(this));
    }

    final synchronized void refreshPendingList() {
        // The adapter's pending list is replaced only while waiting, or while an upload is marked
        // and images are pending. Otherwise the adapter keeps its previous contents.
        if (this.waitingForSync || (this.uploadPending && this.pendingImages.size() > 0)) {
            this.adapter.setPendingImages(this.pendingImages);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SyncFileChangedEvent syncFileChangedEvent) {
        // Same re-queue and sync decision as on a network change, without reloading the album.
        if (!CloudUtils.isEmpty(this.images)) {
            queueImagesForSync(this.images);
            startSyncIfNeeded();
        }
    }

    final void updateTitle() {
        // allSelected is recomputed from the counts, so selecting every image one by one also
        // switches the menu to deselect-all. With no images and no selection both counts are 0,
        // which counts as all selected and leads to the plain photos_selitem title.
        if (this.selectedPositions.size() == this.images.size()) {
            this.allSelected = true;
            getMenu().findItem(R.id.photos_share_actionbar_selectall).setTitle(
                    R.string.photos_deselectall);
        } else {
            this.allSelected = false;
            getMenu().findItem(R.id.photos_share_actionbar_selectall).setTitle(
                    R.string.photos_selectall);
        }
        List list;
        if (this.allSelected) {
            list = this.images;
        } else {
            list = getSelectedImages(false);
        }
        if (list.isEmpty()) {
            setTitle(R.string.photos_selitem);
            return;
        }
        // The flags choose the string: photos only, videos only, or the mixed form. Example: two
        // photos and one video selected give flags 3, so photos_selitem_info is shown with the
        // count 3.
        int imageTypeFlags = getImageTypeFlags(list);
        int i = R.string.photos_selitem_info;
        if (imageTypeFlags == 2) {
            i = R.string.photos_selitem_info_video;
        } else if (imageTypeFlags == 1) {
            i = R.string.photos_selitem_info_photo;
        }
        setTitle(getString(i, new Object[]{Integer.valueOf(list.size())}));
    }

    /**
     * 1 when the list holds photos only, 2 for videos only, 3 for both, 0 for neither.
     */
    private static int getImageTypeFlags(List<SharedImageEntity> list) {
        int flags = 0;
        for (SharedImageEntity entity : list) {
            // Media type 3 sets bit 2. Any other type, unknown ones included, sets bit 1 and
            // counts as a photo.
            if (entity.getMediaType() == 3) {
                flags |= 2;
            } else {
                flags |= 1;
            }
        }
        return flags;
    }

    final void startEditMode() {
        // Entered only from outside edit mode. The selection starts empty, both buttons are
        // disabled and the title is centred.
        if (!this.editMode) {
            this.editMode = true;
            this.selectedPositions.clear();
            this.deselectPending = false;
            setBottomBarVisible(true);
            this.bottomBar.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
            this.saveButton.setEnabled(false);
            this.removeButton.setEnabled(false);
            setNavigationIcon(null);
            // 设置标题居中对齐
            setIsTitleCenterStyle(true);
            setTitle(R.string.photos_selitem);
            // The edit menu replaces the normal one, and exitEditMode inflates the normal one
            // back.
            inflateMenu(R.menu.cloud_share_album_detail_edit_menu);
        }
    }

    private void collectSelected() {
        // Copies the selected entities in selection order. It must run before showSaveDialog or
        // saveBatchToGallery, which read only this snapshot.
        this.selectedImages.clear();
        Iterator it = this.selectedPositions.iterator();
        while (it.hasNext()) {
            this.selectedImages.add((SharedImageEntity) this.images.get(((Integer) it.next()).intValue()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ShareImageChangedEvent shareImageChangedEvent) {
        if (!CloudUtils.isEmpty(this.images)) {
            queueImagesForSync(this.images);
            startSyncIfNeeded();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDialog(CloseDialogEvent closeDialogEvent) {
        // Both save dialogs are closed. The running-batch flag is cleared only when the download
        // manager's dialog was showing.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (ShareDownloadManager.INSTANCE.isDialogShowing()) {
            this.networkDialogPending = false;
            ShareDownloadManager.INSTANCE.dismissDialog();
        }
    }

    @Override
    public void onClick(View view) {
        boolean isOwner = true;
        int id = view.getId();
        ArrayList globalIds;
        switch (id) {
            case R.id.bottom_bar_btn_delete:
                // Owners can remove every selected image. Anyone else, including any user when no
                // album is loaded, gets only their own images collected. Example: a non-owner
                // selects three images, one of them their own, so one global id and one file key
                // are collected and the message uses quantity 1.
                if (this.album == null || !this.album.isOwner()) {
                    isOwner = false;
                }
                this.selectedKeys.clear();
                globalIds = new ArrayList();
                if (!this.selectedPositions.isEmpty()) {
                    Iterator it = this.selectedPositions.iterator();
                    while (it.hasNext()) {
                        int position = ((Integer) it.next()).intValue();
                        if (!isOwner && !((SharedImageEntity) this.images.get(position)).isOwnImage()) {
                            continue;
                        }
                        SharedImageEntity sharedImageEntity = (SharedImageEntity) this.images.get(position);
                        globalIds.add(sharedImageEntity.getGlobalId());
                        this.selectedKeys.add(sharedImageEntity.getFileKey());
                    }
                }
                int size = globalIds.size();
                AlbumShareCancelListener listener = new AlbumShareCancelListener(this, globalIds);
                // The type flags come from the same filtered selection, so the plural string
                // matches the images that are actually collected.
                int imageTypeFlags = getImageTypeFlags(getSelectedImages(!isOwner));
                int pluralsId = R.plurals.shared_have_seleted;
                if (imageTypeFlags == 2) {
                    pluralsId = R.plurals.shared_have_seleted_videos;
                } else if (imageTypeFlags == 1) {
                    pluralsId = R.plurals.shared_have_seleted_photos;
                }
                // Owners see the delete title and others the remove title.
                // AlbumShareCancelListener receives the collected global ids.
                CloudDialogs.createMessageDialog(this, getString(isOwner ? R.string.delete : R.string.Remove),
                        getResources().getQuantityString(pluralsId, size, Integer.valueOf(size)),
                        listener).show();
                return;
            case R.id.bottom_bar_btn_save:
                // When ensureNetworkOrToast returns false, the click ends with nothing collected
                // or saved.
                if (!CloudUtils.ensureNetworkOrToast(this)) {
                    return;
                }
                // The size prompt is shown only on mobile data without Wi‑Fi, with CloudUtils.isMobileDataNetwork true and
                // the prompt enabled. Otherwise the download starts at once.
                if (CloudUtils.isMobileDataNetwork(this) && !CloudUtils.isWlanNetwork(this) && CloudUtils.isMobileDataNetwork(this)
                        && PrefUtils.isTodayExpired(this, "shared_album")) {
                    collectSelected();
                    showSaveDialog();
                    return;
                } else {
                    collectSelected();
                    saveBatchToGallery();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so it is not left attached to a
        // destroyed window. The status listener is removed afterwards.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onDestroy();
        DeviceStatusDispatcher.getInstance(this).unregisterListener(this);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode and hides the bar instead of closing the page.
        if (this.editMode) {
            exitEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registered once for each newly queued md5. The activity is held weakly, so this listener
     * does not keep it from being collected, and after collection progress is ignored. Each
     * progress call is posted to the main thread as an AlbumDetailRemoveRunnable with this
     * callback, the value, the activity and the md5.
     */
    static class AlbumSyncCallback extends Md5ProgressListener {
        private WeakReference<AlbumDetailActivity> activityRef;

        public AlbumSyncCallback(String md5, AlbumDetailActivity activity) {
            super(md5);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProgress(String md5, double progress) {
            AlbumDetailActivity activity = activityRef.get();
            if (activity != null) {
                activity.mainHandler.post(new AlbumDetailRemoveRunnable(this, progress, activity, md5));
            }
        }
    }

    /**
     * Looks up the footer's views once, so that binds do not repeat findViewById.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private LinearLayout container;
        private TextView countText;
        private TextView statusText;
        private TextView actionText;
        private LinearLayout syncLayout;
        private TextView tipText;

        public FooterViewHolder(View view) {
            super(view);
            root = view;
            container = (LinearLayout) view.findViewById(R.id.footer_container);
            countText = (TextView) view.findViewById(R.id.footer_count);
            statusText = (TextView) view.findViewById(R.id.footer_status);
            actionText = (TextView) view.findViewById(R.id.footer_action);
            syncLayout = (LinearLayout) view.findViewById(R.id.footer_sync_layout);
            tipText = (TextView) view.findViewById(R.id.footer_tip);
        }

        public TextView getTipText() {
            return tipText;
        }

        public TextView getCountText() {
            return countText;
        }

        public LinearLayout getContainer() {
            return container;
        }

        public TextView getActionText() {
            return actionText;
        }

        public TextView getStatusText() {
            return statusText;
        }

        public LinearLayout getSyncLayout() {
            return syncLayout;
        }

        public View getParent() {
            return root;
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Path or thumbnail path last loaded into this cell, or null when neither file exists.
         */
        String uri;
        private View root;
        private ImageView imageView;
        private ImageView statusIcon;
        private NearCheckBox checkBox;
        private ImageView typeIcon;

        public ImageViewHolder(View view) {
            super(view);
            root = view;
            // Long presses go to AlbumItemLongClickListener, without the view's own haptic
            // feedback.
            root.setHapticFeedbackEnabled(false);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            statusIcon = (ImageView) view.findViewById(R.id.status_icon);
            checkBox = (NearCheckBox) view.findViewById(R.id.checkbox);
            typeIcon = (ImageView) view.findViewById(R.id.media_type_icon);
        }

        public ImageView getTypeIcon() {
            return typeIcon;
        }

        public View getParent() {
            return root;
        }

        public ImageView getStatusIcon() {
            return statusIcon;
        }

        public NearCheckBox getCheckBox() {
            return checkBox;
        }
    }

    /**
     * Grid adapter with one row per image and a trailing footer at position images.size(). It
     * keeps its own copies of the image and pending lists, filled by setImages and
     * setPendingImages, and reads the selection state from the activity through a weak reference.
     */
    public static class AlbumAdapter extends RecyclerView.Adapter {
        FooterViewHolder footerHolder;
        private ArrayList<SharedImageEntity> images = new ArrayList<>();
        private ArrayList<SharedImageEntity> pendingImages = new ArrayList<>();
        /**
         * Set by startSyncIfNeeded when no usable network was found. The footer then shows the
         * upload_error_wlan texts.
         */
        boolean syncPending = false;
        /**
         * Set when the sync-state check held. The footer then shows the upload_error_space texts,
         * which take precedence over the waiting texts.
         */
        boolean syncInProgress = false;
        /**
         * Set by setLayoutCompleted. It decides whether the footer tip is invisible or gone.
         */
        boolean layoutCompleted = false;
        WeakReference<AlbumDetailActivity> activityRef;
        /**
         * Item size in pixels, rounded to the nearest whole pixel: a dimension of 89.6 px gives
         * 90.
         */
        final int itemSize;

        public AlbumAdapter(AlbumDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
            itemSize = (int) (activity.getResources().getDimension(R.dimen.album_detail_item_size) + 0.5);
        }

        @Override
        public int getItemCount() {
            // The footer adds one row, so an empty album still has one item.
            return images.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = position == getItemCount() - 1 ? 1 : 0;
            String text = null;
            int hiddenVisibility = View.GONE;
            if (viewType == 1) {
                footerHolder = (FooterViewHolder) holder;
                TextView countView = footerHolder.getCountText();
                // Here only media type 1 counts as a photo and type 3 as a video; other types
                // appear in neither count. Example: 5 photos and 2 videos select share_item_count.
                // With no recognised items the text stays null, which clears the count.
                int photoCount = 0;
                int videoCount = 0;
                for (SharedImageEntity entity : images) {
                    if (entity.getMediaType() == 1) {
                        photoCount++;
                        continue;
                    }
                    if (entity.getMediaType() == 3) {
                        videoCount++;
                    }
                }
                int countType;
                if (photoCount > 0 && videoCount > 0) {
                    countType = 4;
                } else if (videoCount > 0) {
                    countType = 2;
                } else if (photoCount > 0) {
                    countType = 1;
                } else {
                    countType = 0;
                }
                if (countType == 4) {
                    text = activityRef.get().getString(R.string.share_item_count, Integer.valueOf(photoCount),
                            Integer.valueOf(videoCount));
                } else if (countType == 2) {
                    text = activityRef.get().getString(R.string.share_video_count, Integer.valueOf(videoCount));
                } else if (countType == 1) {
                    text = activityRef.get().getString(R.string.share_pic_count, Integer.valueOf(photoCount));
                }
                countView.setText(text);
                FooterViewHolder footer = footerHolder;
                // The sync section shows when the adapter is waiting, or when an upload is in
                // progress with images pending. Otherwise its three views are hidden.
                if (!this.syncPending && (!syncInProgress || pendingImages.size() <= 0)) {
                    footer.getSyncLayout().setVisibility(View.GONE);
                    footer.getStatusText().setVisibility(View.GONE);
                    footer.getActionText().setVisibility(View.GONE);
                } else {
                    int pendingPhotoCount = 0;
                    int pendingVideoCount = 0;
                    for (SharedImageEntity entity : pendingImages) {
                        if (entity.getMediaType() == 1) {
                            pendingPhotoCount++;
                            continue;
                        }
                        if (entity.getMediaType() == 3) {
                            pendingVideoCount++;
                        }
                    }
                    int pendingType;
                    if (pendingPhotoCount > 0 && pendingVideoCount > 0) {
                        pendingType = 4;
                    } else if (pendingVideoCount > 0) {
                        pendingType = 2;
                    } else if (pendingPhotoCount > 0) {
                        pendingType = 1;
                    } else {
                        pendingType = 0;
                    }
                    // Waiting selects the upload_error_wlan texts, and in-progress then overwrites
                    // both texts, so with both flags set the space texts win. Example: waiting
                    // with two pending photos and one video gives upload_error_wlan_mix with 3.
                    // With no recognised pending items, the status text stays empty.
                    boolean syncPending = this.syncPending;
                    String statusText = "";
                    String actionText;
                    if (syncPending) {
                        if (pendingType == 4) {
                            statusText = activityRef.get().getString(R.string.upload_error_wlan_mix,
                                    Integer.valueOf(pendingPhotoCount + pendingVideoCount));
                        } else if (pendingType == 2) {
                            statusText = activityRef.get().getString(R.string.upload_error_wlan_video, Integer.valueOf(pendingVideoCount));
                        } else if (pendingType == 1) {
                            statusText = activityRef.get().getString(R.string.upload_error_wlan_pic, Integer.valueOf(pendingPhotoCount));
                        }
                        actionText = activityRef.get().getResources().getString(R.string.upload_error_connect_wlan);
                    } else {
                        actionText = "";
                    }
                    if (syncInProgress) {
                        if (pendingType == 4) {
                            statusText = activityRef.get().getString(R.string.upload_error_space_mix,
                                    Integer.valueOf(pendingPhotoCount + pendingVideoCount));
                        } else if (pendingType == 2) {
                            statusText = activityRef.get().getString(R.string.upload_error_space_video, Integer.valueOf(pendingVideoCount));
                        } else if (pendingType == 1) {
                            statusText = activityRef.get().getString(R.string.upload_error_space_pic, Integer.valueOf(pendingPhotoCount));
                        }
                        actionText = activityRef.get().getResources().getString(R.string.upload_error_space_expand);
                    }
                    footer.getSyncLayout().setVisibility(View.VISIBLE);
                    footer.getStatusText().setVisibility(View.VISIBLE);
                    footer.getActionText().setVisibility(View.VISIBLE);
                    footer.getStatusText().setText(statusText);
                    footer.getActionText().setText(actionText);
                    footer.getActionText().setOnClickListener(new AlbumDetailClickListener(this));
                }
                // The tip is invisible once layout is completed and gone before that, so it takes
                // no space until then.
                footerHolder.getTipText().setVisibility(layoutCompleted ? View.INVISIBLE : hiddenVisibility);
                // Each footer bind schedules a footer adjustment.
                updateFooterLayout();
                return;
            }
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            SharedImageEntity entity = images.get(position);
            if (entity == null) {
                LogUtil2.d(TAG, "onBindViewHolder--imageEntity is null");
                return;
            }
            // The local file is preferred and is not rotated; otherwise the thumbnail is used and
            // may be rotated. If neither file exists, the load gets a null uri and rotation is
            // skipped. Example: a missing file with an existing thumbnail loads the thumbnail with
            // skipRotation false.
            String path = entity.getFilePath();
            boolean skipRotation;
            if (!FileUtil.exists(path)) {
                path = entity.getThumbnailPath();
                skipRotation = false;
            } else {
                skipRotation = true;
            }
            if (!FileUtil.exists(path)) {
                skipRotation = true;
            } else {
                text = path;
            }
            int orientation;
            // An orientation of -1 means it has not been resolved yet and is read from the
            // metadata. Empty or unparsable metadata gives 0; a resolved orientation is kept.
            if (-1 == entity.getOrientation()) {
                String metadata = entity.getMetadata();
                if (!TextUtils.isEmpty(metadata)) {
                    try {
                        orientation = ImageMetadata.parseFromJson(metadata).getOrientation();
                    } catch (Exception e) {
                        LogUtil2.d(TAG, "exception:" + e + metadata);
                        orientation = 0;
                    }
                } else {
                    orientation = 0;
                }
            } else {
                orientation = entity.getOrientation();
            }
            // The resolved value is written back, so the next bind of this entity skips parsing
            // unless the result was -1.
            entity.setOrientation(orientation);
            AlbumDetailActivity activity = activityRef.get();
            // Views are filled only while the activity is alive; otherwise the holder keeps its
            // previous content.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Each bound image hides the header card and shows the edit item.
                activity.setHeaderVisible(false);
                double latitude = entity.getLatitude();
                double longitude = entity.getLongitude();
                long dateTaken = entity.getDateTaken();
                imageHolder.uri = text;
                GlideRequestBuilder<Bitmap> builder = CloudUtils.getGlideManagerForActivity(activity).asBitmap().placeholder(R.drawable.album_image_placeholder)
                        .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade());
                // Rotation applies only to a positive orientation on a thumbnail whose media type
                // is not 3.
                if (entity.getOrientation() > 0 && !skipRotation && entity.getMediaType() != 3) {
                    builder.transform(new RotateTransformation(entity.getOrientation()));
                }
                com.coloros.cloud.util.CloudUtils.loadThumbnail(builder, imageHolder.uri, imageHolder.imageView);
                ImageView statusView = imageHolder.getStatusIcon();
                // A pending md5 shows the status icon, drawn as syncing while either adapter flag
                // is set and as pending otherwise.
                if (activity.containsPendingMd5(entity.getMd5())) {
                    statusView.setVisibility(View.VISIBLE);
                    if (!this.syncPending && !syncInProgress) {
                        statusView.setBackgroundResource(R.drawable.album_status_pending);
                    } else {
                        statusView.setBackgroundResource(R.drawable.album_status_syncing);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
                NearCheckBox box = imageHolder.getCheckBox();
                // Select-all takes precedence, then a pending deselection, then whether
                // selectedPositions contains this position.
                if (activity.allSelected) {
                    AlbumDetailActivity.callSetCheckBoxState(activity, box, true);
                } else if (activity.deselectPending) {
                    AlbumDetailActivity.callSetCheckBoxState(activity, box, false);
                } else {
                    AlbumDetailActivity.callSetCheckBoxState(activity, box,
                            activity.selectedPositions.contains(position));
                }
                com.coloros.cloud.util.CloudUtils.setFileTypeIcon(imageHolder.getTypeIcon(),
                        CloudUtils3.getMimeType(entity.getFilePath()));
                // Listeners capture this bind's position and entity, so a rebind is needed after
                // the list changes.
                imageHolder.getParent().setOnClickListener(new AlbumItemClickListener(this, activity, imageHolder,
                        position, entity, skipRotation, latitude, longitude, dateTaken));
                imageHolder.getParent().setOnLongClickListener(new AlbumItemLongClickListener(this, activity, imageHolder));
                imageHolder.getCheckBox().setOnClickListener(new AlbumItemUnselectListener(this, activity, position,
                        imageHolder));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            // View type 1 is the footer, matching getItemViewType.
            if (viewType == 1) {
                return new FooterViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.item_album_detail_footer, group, false));
            }
            return new ImageViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.item_album_detail_image, group, false));
        }

        /**
         * Updates the tip flag and rebinds every row, including the footer that reads the flag.
         */
        static void setLayoutCompleted(AlbumAdapter adapter, boolean completed) {
            adapter.layoutCompleted = completed;
            adapter.notifyDataSetChanged();
        }

        public void setImages(List<SharedImageEntity> list) {
            // A null list is ignored and the previous contents stay. Otherwise the list is copied
            // and every row is rebound.
            if (list != null) {
                images.clear();
                images.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void setPendingImages(List<SharedImageEntity> list) {
            if (list != null) {
                pendingImages.clear();
                pendingImages.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * Works from the footer saved by the latest footer bind, and passes the image count and
         * the footer's root view to AlbumItemHeightRunnable.
         */
        public void updateFooterLayout() {
            if (footerHolder != null && !CloudUtils.isEmpty(images)) {
                int size = images.size();
                View parent = footerHolder.getParent();
                AlbumDetailActivity activity = activityRef.get();
                if (parent != null && activity != null) {
                    // The delay lets the current layout pass finish before the footer is adjusted.
                    // This only happens once a footer has been bound and CloudUtils.isEmpty rejects the image
                    // list.
                    activity.recyclerView.postDelayed(new AlbumItemHeightRunnable(this, activity, size, parent), 100L);
                }
            }
        }

        /**
         * Loads the image as a centre-cropped bitmap with GlideBitmapCacheListener attached, and
         * submits it without a target view. Non-GIF sources are limited to 512 by 512 pixels,
         * while GIFs keep their size. Rotation follows the same rule as in binding. An empty uri
         * or a collected activity only logs.
         */
        static void cacheCurrentBitmap(AlbumAdapter adapter, String uri, int orientation, boolean skipRotation,
                int mediaType) {
            AlbumDetailActivity activity = adapter.activityRef.get();
            if (activity != null && !TextUtils.isEmpty(uri)) {
                GlideRequestBuilder<Bitmap> builder = (GlideRequestBuilder<Bitmap>) CloudUtils.getGlideManagerForActivity(activity).asBitmap().load(uri).centerCrop()
                        .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade()).listener(new GlideBitmapCacheListener(adapter, uri));
                if (!CloudUtils3.isGifFile(CloudUtils3.getMimeType(uri))) {
                    builder.override(512);
                }
                if (orientation > 0 && !skipRotation && mediaType != 3) {
                    builder.transform(new RotateTransformation(orientation));
                }
                builder.submit();
            } else {
                LogUtil2.d(TAG, "cacheCurrentBitmap--uri: " + uri + " activity: " + activity);
            }
        }

        public boolean isFooterPosition(int position) {
            // True for the footer position images.size() and for anything past it.
            return position >= images.size();
        }
    }
}
