/*
 * Lets the user browse local storage folder by folder, tick files, and queue them for upload to a
 * chosen cloud folder. Each opened folder is pushed onto a back stack that owns the list view for
 * that level. A background loader lists the folder, and its result is dropped unless the user is
 * still on that folder. Ticked paths are stored per folder in a map keyed by the folder's path, so
 * picks survive leaving a folder; the title, the select-all item and the upload button are
 * recomputed from that map after each change. The upload destination is the last entry of a cloud
 * navigation list that comes from the intent or from the path chooser.
 */
package com.nearme.clouddisk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.util.ToastUtils;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.activity.cache.FileBrowserBackStacks;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.manager.common.BlockItemGenerateManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.module.filemanager.common.FileUtils;
import com.nearme.clouddisk.module.filemanager.common.FileWrapper;
import com.nearme.clouddisk.module.filemanager.common.PathHelper;
import com.nearme.clouddisk.module.filemanager.sort.SortHelper;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.template.recyclerview.item.FileWrapperBlockItem;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskIntentHelper;
import com.nearme.clouddisk.util.CloudDiskPreUtil;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.nearme.clouddisk.widget.FileManagerNavView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FileBrowserPickerActivity extends CloudBaseActivity
        implements MultiEditModeDao<String>, BaseRvAdapter.OnItemClickListener {
    /**
     * Passed to listArrayFiles whenever the background loader lists an ordinary folder.
     */
    public static final boolean HIDE_SYSTEM_FILE = true;
    /**
     * Maps a folder's absolute path to the file paths ticked while that folder was on screen. The
     * upload and the total count walk every set, so picks made in folders the user has since left
     * still count.
     */
    private final HashMap<String, HashSet<String>> mSelectedMap = new HashMap<>();
    /**
     * Snapshot of the rows on the current page. It is refilled from the exposed level's adapter on
     * back navigation and from loader results, and it backs click positions, select-all and the
     * selectable-file count.
     */
    private final List<BaseBlockItem> mBlockItems = new ArrayList<>();

    private FileManagerNavView mNavBar;
    private String mRootPath;
    private String mInternalPath;
    private String mExternalPath;
    /**
     * True when an external storage path exists. The first page is then the root path, which lists
     * only the internal and external storage entries.
     */
    private boolean mIsMultiStorage;
    private PathHelper mPathHelper;
    private TextView mUploadPathName;
    private Button mBtnUpload;
    private FileBrowserBackStacks<FileWrapper> mBrowserBackStacks;
    private NearAlertDialog mGprsUseDialog;
    /**
     * Last entry of mNavigateList, the cloud folder whose id the upload is sent to.
     */
    private CloudFileEntity mUploadPageEntity;
    /**
     * Total of ticked files across all folders, cached by judgeChooseBtnStatus and returned to the
     * caller as upload_task_num.
     */
    private int mSelectedSize;
    private ArrayList<CloudFileEntity> mNavigateList;

    @Override
    protected int getLayoutRes() {
        return R.layout.file_browser_picker_activity;
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        FrameLayout contentView = findViewById(R.id.fl_content);
        mBrowserBackStacks = new FileBrowserBackStacks<>(this, contentView, this);
        mBrowserBackStacks.setRvPadding(0, ResourceUtil.getDimensionPixelOffset(R.dimen.dp_8), 0, 0);
        mPromptView.setParentView(contentView);
        mNavBar = findViewById(R.id.file_nav_bar);
        mUploadPathName = findViewById(R.id.tv_upload_path_name);
        mNavBar.setNavBarClickListener(new FileManagerNavView.NavBarClickListener() {
            @Override
            public void navBarClick(String path) {
                // Pops levels until the top folder's path equals the tapped breadcrumb path, or
                // the stack size reaches zero.
                while (mBrowserBackStacks.size() > 0 && !TextUtils.equals(mBrowserBackStacks
                        .getCurrentEntity().getAbsolutePath(), path)) {
                    mBrowserBackStacks.pressBack();
                }
                hidePromptView();
                // Reloads the folder that is now on top, because popping alone does not re-read
                // its contents from disk.
                refreshList();
            }
        });
        mBtnUpload = findViewById(R.id.btn_upload);
        View vPathSelector = findViewById(R.id.rl_path_selector);
        vPathSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cloud path chooser with the current navigation list and a page label
                // for that screen.
                CloudDiskIntentHelper.startActivityForChoosePath(FileBrowserPickerActivity.this
                        , mNavigateList, "其他文件选择页面");
            }
        });

        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing further unless the network check passes.
                if (!ToastUtils.showIfNoNetwork(FileBrowserPickerActivity.this, R.string.cloud_network_disable)) {
                    return;
                }
                // On mobile data with the transfer setting off, the user must first confirm in a
                // dialog, whose OK path calls startUploadFile; otherwise the upload starts at
                // once.
                if (CloudUtils.isMobileDataNetwork(FileBrowserPickerActivity.this)
                        && !CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()) {
                    ensureGprsUseDialog();
                    CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
                } else {
                    startUploadFile();
                    com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_upload_oth", "cloud_drive");
                }
            }
        });
    }

    @Override
    protected void onActivityCreate() {
        // Opens the first local folder and starts loading it; the intent then supplies the cloud
        // destination.
        initNavigateList();
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<CloudFileEntity> list = (ArrayList<CloudFileEntity>) intent.getSerializableExtra("key_entity_list");
            // A missing or empty extra is ignored by setNavigateList, so no destination is set
            // from it.
            setNavigateList(list);
        } else {
            ArrayList<CloudFileEntity> list = new ArrayList<>();
            // Without an intent, the destination defaults to the cloud root entity.
            CloudFileEntity entity = CloudDiskSettingManager.getInstance().createRootFileEntity();
            list.add(entity);
            setNavigateList(list);
        }
    }

    @Override
    protected void initSupport6Style() {
        super.initSupport6Style();
        mToolBar.setIsTitleCenterStyle(true);
        // No toolbar back icon; the user leaves through the back key or the cancel menu item.
        setNavigationIcon(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloudDiskDialogHelper.dismissAlertDialog(mGprsUseDialog);
        if (mBrowserBackStacks != null) {
            // Releases the per-level lists held by the back stack.
            mBrowserBackStacks.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first climbs one folder level, and the activity closes only when there is no level
        // left to pop.
        if (quitNavigateList()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_canel_choose, menu);
        // The select-all item exists only after inflation, and judgeChooseBtnStatus returns early
        // without it, so the status is refreshed here.
        judgeChooseBtnStatus();
        return true;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position, long itemId) {
        // Positions past the current snapshot are ignored.
        if (position >= mBlockItems.size()) {
            return;
        }
        BaseBlockItem item = mBlockItems.get(position);
        if (item instanceof FileWrapperBlockItem) {
            FileWrapperBlockItem fileWrapperBlockItem = (FileWrapperBlockItem) item;
            // Folders open a new level; files toggle in the selection set of the current folder.
            if (fileWrapperBlockItem.isDir()) {
                enterNavigateList(fileWrapperBlockItem.getData());
            } else {
                if (CloudUtils.isEmpty(mBlockItems)) {
                    return;
                }
                // The set is the live one held in mSelectedMap, so adding or removing here
                // persists across navigation.
                HashSet<String> allChoicePaths = getCurrentPageSelectedItems();
                BaseBlockItem blockItem = mBlockItems.get(position);
                if (blockItem instanceof FileWrapperBlockItem) {
                    FileWrapperBlockItem wrapperBlockItem
                            = (FileWrapperBlockItem) blockItem;
                    String path = wrapperBlockItem.getAbsolutePath();
                    if (allChoicePaths.contains(path)) {
                        allChoicePaths.remove(path);
                    } else {
                        allChoicePaths.add(path);
                    }
                }
                judgeChooseBtnStatus();
                // Only the clicked row is rebound to show its new tick state.
                mBrowserBackStacks.getCurrentRv().getAdapter().notifyItemChanged(position);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Select-all compares the current folder's set with the number of files on the page. With
        // 3 files and 2 ticked, 2 != 3, so the set is rebuilt with all 3. Pressing again finds 3
        // == 3 and clears it. Folders are never added.
        if (id == R.id.action_choose_all) {
            int filesCount = getEnableSelectedCounts();
            HashSet<String> allChoicePaths = getCurrentPageSelectedItems();
            if (allChoicePaths.size() == filesCount) {
                allChoicePaths.clear();
            } else {
                allChoicePaths.clear();
                for (BaseBlockItem blockItem : mBlockItems) {
                    if (blockItem instanceof FileWrapperBlockItem) {
                        FileWrapperBlockItem fileWrapperBlockItem = (FileWrapperBlockItem) blockItem;
                        if (!fileWrapperBlockItem.isDir()) {
                            allChoicePaths.add(fileWrapperBlockItem.getAbsolutePath());
                        }
                    }
                }
            }
            judgeChooseBtnStatus();
            mBrowserBackStacks.getCurrentRv().getAdapter().notifyDataSetChanged();
            return true;
        } else if (id == R.id.action_cancel) {
            // Calls the base back handling directly, skipping the folder-level popping in this
            // class's onBackPressed.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 101 and result code 202 carries a new navigation list, which
        // replaces the upload destination.
        if (requestCode == 101 && resultCode == 202) {
            ArrayList<CloudFileEntity> entitys = data.getParcelableArrayListExtra("key_operate_result");
            setNavigateList(entitys);
        }

    }

    @Override
    public boolean isEditMode() {
        // Reports edit mode unconditionally to the multi-edit contract.
        return true;
    }

    @Override
    public HashSet<String> getSelectedMap() {
        // Returns only the current folder's selection set, not the totals across folders.
        return getCurrentPageSelectedItems();
    }

    @Override
    public void showContent() {
        refreshNavBar();
        // The list is taken from the exposed level's adapter before counts are recomputed, so the
        // title and buttons match what is shown.
        mBrowserBackStacks.ensureCurrentRvLoad();
        mBrowserBackStacks.getCurrentRv().setVisibility(View.VISIBLE);
        recoveryData();
        judgeChooseBtnStatus();
    }

    @Override
    public void hideContent() {
        refreshNavBar();
        mBrowserBackStacks.ensureCurrentRvLoad();
        mBrowserBackStacks.getCurrentRv().setVisibility(View.GONE);
        judgeChooseBtnStatus();
    }

    /**
     * Resolves the storage paths and opens the first page: the root listing when two storages
     * exist, otherwise the internal storage folder.
     */
    private void initNavigateList() {
        mPathHelper = new PathHelper(this);
        mRootPath = mPathHelper.getRootPath();
        mInternalPath = mPathHelper.getInternalPath();
        mExternalPath = mPathHelper.getExternalPath();
        mIsMultiStorage = !TextUtils.isEmpty(mExternalPath);

        if (mIsMultiStorage) {
            //最外层文件列表第一页是mRootPath，用于展示各存储位置
            enterNavigateList(new FileWrapper(mRootPath));
        } else {
            enterNavigateList(new FileWrapper(mInternalPath));
        }
    }

    private boolean quitNavigateList() {
        // When pressBack reports nothing to pop, false lets the activity close. Otherwise the
        // exposed level's existing adapter items become the snapshot, and no disk reload happens.
        if (!mBrowserBackStacks.pressBack()) {
            return false;
        }
        recoveryData();
        hidePromptView();
        refreshNavBar();
        judgeChooseBtnStatus();
        return true;
    }

    private void recoveryData() {
        RecyclerView.Adapter adapter = mBrowserBackStacks.getCurrentRv().getAdapter();
        if (adapter instanceof BaseRvAdapter) {
            BaseRvAdapter<BaseBlockItem> baseRvAdapter = (BaseRvAdapter<BaseBlockItem>) adapter;
            swapBlockItems(baseRvAdapter.getItems());
        }
    }

    private void enterNavigateList(FileWrapper fileWrapper) {
        mBrowserBackStacks.enter(fileWrapper, false);
        // The breadcrumb refresh is posted to the main thread with a 500 ms delay instead of
        // running at once.
        CloudDiskExecutorHelper.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                refreshNavBar();
            }
        }, 500);
        // A loading view covers the list until the loader's result chooses between the empty view
        // and the content view.
        showLoadingView();
        refreshList();
    }

    private void refreshList() {
        // A new loader runs for each request, and earlier ones are not cancelled. A result for a
        // folder that is no longer on top is discarded in onPostExecute.
        LocalRefreshListLoader loader = new LocalRefreshListLoader(this);
        loader.executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), getCurrentPageEntity());
    }

    private void refreshNavBar() {
        FileWrapper fileWrapper = mBrowserBackStacks.getCurrentEntity();
        if (fileWrapper != null) {
            // At the multi-storage root the breadcrumb is cleared, since that page lists storages
            // built by the loader, not a folder's children.
            if (mIsMultiStorage && TextUtils.equals(fileWrapper.getAbsolutePath(), mRootPath)) {
                mNavBar.clear();
            } else {
                String name = FileUtils.getNameByAbsolutePath(mPathHelper, fileWrapper);
                mNavBar.enter(fileWrapper.getAbsolutePath(), name);
            }
        }
        // With at most one breadcrumb entry, the nav bar is hidden and the divider is shown in its
        // place.
        chargeDivider(mNavBar.size() <= 1);
    }

    /**
     * Counts only non-folder rows, the same rows select-all can tick, so select-all compares like
     * with like.
     */
    private int getEnableSelectedCounts() {
        int size = 0;
        if (!CloudUtils.isEmpty(mBlockItems)) {
            for (BaseBlockItem baseBlockItem : mBlockItems) {
                if (baseBlockItem instanceof FileWrapperBlockItem
                        && !((FileWrapperBlockItem) baseBlockItem).isDir()) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Does nothing until the menu item exists. The item reads choose-all unless every selectable
     * file on this page is ticked. With no selectable files it is disabled and untitled. The
     * toolbar title and the upload button use the total over all folders: 2 ticked here and 3
     * elsewhere gives 5.
     */
    private void judgeChooseBtnStatus() {
        MenuItem selectedAllItem = getMenu().findItem(R.id.action_choose_all);
        if (selectedAllItem == null) {
            return;
        }
        HashSet<String> allChoicePaths = getCurrentPageSelectedItems();
        int enableSelectedCounts = getEnableSelectedCounts();
        selectedAllItem.setEnabled(enableSelectedCounts != 0);
        int currentPageSelectedCounts = allChoicePaths.size();
        if (allChoicePaths.size() == 0 || currentPageSelectedCounts != enableSelectedCounts) {
            selectedAllItem.setTitle(ResourceUtil.getString(R.string.action_choose_all));
        } else {
            selectedAllItem.setTitle(ResourceUtil.getString(R.string.action_cancel_all));
        }
        if (enableSelectedCounts == 0) {
            selectedAllItem.setTitle("");
        }
        int allSelectedCounts = getAllSelectedCounts();
        mSelectedSize = allSelectedCounts;
        String titleText;
        if (mSelectedSize == 0) {
            titleText = ResourceUtil.getString(R.string.uri_choose_file);
            setTitle(titleText);
        } else {
            titleText = ResourceUtil.getQuantityString(R.plurals.cloud_quantity_selected, mSelectedSize, mSelectedSize);
            setTitle(titleText);
        }
        String targetText = mSelectedSize > 0 ? ResourceUtil.getString(R.string.cloud_upload_with_quantity, mSelectedSize)
                : ResourceUtil.getString(R.string.cloud_upload);
        mBtnUpload.setText(targetText);
        mBtnUpload.setEnabled(mSelectedSize > 0);
    }

    @NonNull
    private HashSet<String> getCurrentPageSelectedItems() {
        // Returns the current folder's set, creating and storing an empty one on the first visit.
        // With no current folder, a fresh set is returned that is never stored.
        FileWrapper fileWrapper = mBrowserBackStacks.getCurrentEntity();
        String key = "";

        HashSet<String> allChoicePaths = new HashSet<>();
        if (fileWrapper != null) {
            key = fileWrapper.getAbsolutePath();
            allChoicePaths = mSelectedMap.get(key);
            if (allChoicePaths == null) {
                allChoicePaths = new HashSet<>();
                mSelectedMap.put(key, allChoicePaths);
            }
        }
        return allChoicePaths;
    }

    /**
     * Sums every folder's set; each path is stored under the folder it was listed in.
     */
    private int getAllSelectedCounts() {
        int selected = 0;
        HashSet<String> set;
        for (Map.Entry<String, HashSet<String>> entry : mSelectedMap.entrySet()) {
            set = entry.getValue();
            selected += set.size();
        }
        return selected;
    }

    /**
     * The nav bar and the divider are shown in turn, never both at once.
     */
    private void chargeDivider(boolean hideDivider) {
        mNavBar.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        if (hideDivider) {
            showDivider();
        } else {
            hideDivider();
        }
    }

    private FileWrapper getCurrentPageEntity() {
        return mBrowserBackStacks.getCurrentEntity();
    }

    private void ensureGprsUseDialog() {
        if (mGprsUseDialog == null) {
            mGprsUseDialog = CloudDiskDialogHelper.createDialogMobilePermission(this, new CloudDiskDialogHelper.MobilePermissionDialogListener() {
                @Override
                public void onClickListener(boolean canOk, boolean checked) {
                    // On confirmation the upload starts and a preference allowing temporary upload
                    // over mobile data is set.
                    if (canOk) {
                        startUploadFile();
                        CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext(), true);
                    }
                }
            });
        }
    }

    private void startUploadFile() {
        // The file list is built on the disk I/O thread from every folder's set, each file paired
        // with an empty Uri, and sent with the destination id. The activity returns result 204 and
        // the count right away, without waiting for this work.
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                List<File> files = new ArrayList<>();
                List<Uri> uris = new ArrayList<>();
                HashSet<String> pathSet;
                for (Map.Entry<String, HashSet<String>> entry : mSelectedMap.entrySet()) {
                    pathSet = entry.getValue();
                    for (String path : pathSet) {
                        File file = new File(path);
                        files.add(file);
                        uris.add(Uri.EMPTY);
                    }
                }
                CloudTransferManager.getInstance().uploadFileList(files, uris, mUploadPageEntity.getId());
            }
        });
        Intent intent = new Intent();
        intent.putExtra("upload_task_num", mSelectedSize);
        setResult(204, intent);
        finish();
    }

    private void setNavigateList(ArrayList<CloudFileEntity> list) {
        // Null or empty lists are ignored, so any earlier destination stays.
        if (CloudUtils.isEmpty(list)) {
            return;
        }
        mNavigateList = list;
        mUploadPageEntity = mNavigateList.get(mNavigateList.size() - 1);
        String displayName = mUploadPageEntity.getTitle();
        // An entity with id "-1" is labelled with the cloud string instead of its own title.
        if (TextUtils.equals(mUploadPageEntity.getId(), "-1")) {
            displayName = ResourceUtil.getString(R.string.cloud);
        }
        mUploadPathName.setText(displayName);
    }

    private void swapBlockItems(List<BaseBlockItem> dataList) {
        // A null or empty list leaves the snapshot empty.
        mBlockItems.clear();
        if (!CloudUtils.isEmpty(dataList)) {
            mBlockItems.addAll(dataList);
        }
    }

    private void swapData(List<BaseBlockItem> dataList) {
        swapBlockItems(dataList);
        // Assumes the current level's adapter is a BaseRvAdapter, as the cast requires.
        BaseRvAdapter<BaseBlockItem> baseRvAdapter = (BaseRvAdapter<BaseBlockItem>) mBrowserBackStacks.getCurrentRv().getAdapter();
        baseRvAdapter.swapData(mBlockItems);
        judgeChooseBtnStatus();
    }

    /**
     * Lists one folder off the main thread. It holds the activity only weakly, so a pending load
     * does not keep a closed activity alive.
     */
    private static class LocalRefreshListLoader extends AsyncTask<FileWrapper, Integer, List<BaseBlockItem>> {
        private static final String TAG = "LocalRefreshListLoader";
        private final WeakReference<FileBrowserPickerActivity> mWr;
        private FileWrapper mRequestFileWrapper;

        public LocalRefreshListLoader(FileBrowserPickerActivity activity) {
            mWr = new WeakReference<>(activity);
        }

        @Override
        protected List<BaseBlockItem> doInBackground(FileWrapper... fileWrappers) {
            FileBrowserPickerActivity activity = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                // A null result then goes to onPostExecute, which also checks the activity again.
                return null;
            }
            mRequestFileWrapper = fileWrappers[0];
            List<BaseBlockItem> dataList = null;
            // A missing folder leaves the result null, which shows the empty view.
            if (mRequestFileWrapper != null && mRequestFileWrapper.exists()) {
                // The multi-storage root gets two fixed entries, internal then external, each with
                // its own icon and resolved name.
                if (activity.mIsMultiStorage && TextUtils.equals(mRequestFileWrapper.getAbsolutePath(), activity.mRootPath)) {
                    dataList = new ArrayList<>();
                    FileWrapper fileWrapper = new FileWrapper(activity.mInternalPath);
                    FileWrapperBlockItem item = new FileWrapperBlockItem(fileWrapper);
                    item.setIcon(ResourceUtil.getDrawable(R.drawable.ic_cloud_drive_internal_storage));
                    item.setDisplayName(FileUtils.getNameByAbsolutePath(activity.mPathHelper, fileWrapper));
                    dataList.add(item);
                    fileWrapper = new FileWrapper(activity.mExternalPath);
                    item = new FileWrapperBlockItem(fileWrapper);
                    item.setIcon(ResourceUtil.getDrawable(R.drawable.ic_cloud_drive_sd));
                    item.setDisplayName(FileUtils.getNameByAbsolutePath(activity.mPathHelper, fileWrapper));
                    dataList.add(item);
                } else {
                    ArrayList<FileWrapper> list = mRequestFileWrapper.listArrayFiles(HIDE_SYSTEM_FILE);
                    // Children are sorted with SortHelper before the picker rows are built.
                    SortHelper.sortFiles(list, 0, 0);
                    dataList = BlockItemGenerateManager.createFilePickerBlockItem(list);
                }
            }
            return dataList;
        }

        @Override
        protected void onPostExecute(List<BaseBlockItem> baseBlockItems) {
            super.onPostExecute(baseBlockItems);
            FileBrowserPickerActivity activity = mWr.get();
            if (CloudDiskUtil.checkActivityIsAlive(activity)) {
                FileWrapper current = activity.getCurrentPageEntity();
                // Drops the result if the user has moved to another folder since this load began.
                // A match is either the same object or the same absolute path.
                if (current != mRequestFileWrapper && (current == null || mRequestFileWrapper == null
                        || !TextUtils.equals(current.getAbsolutePath(), mRequestFileWrapper.getAbsolutePath()))) {
                    return;
                }
                if (CloudUtils.isEmpty(baseBlockItems)) {
                    activity.showEmptyView();
                } else {
                    activity.showContentView();
                }
                // The list is swapped only when the rows differ, which avoids a needless rebind.
                if (!CloudUtils.areCollectionsEqual(activity.mBlockItems, baseBlockItems)) {
                    activity.swapData(baseBlockItems);
                }
            }
        }
    }
}
