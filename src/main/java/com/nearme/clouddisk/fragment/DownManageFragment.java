/*
 * Shows the cloud disk's download transfers as two lists, one of unfinished rows and one of
 * finished rows, and lets the user pause, resume, select and delete them. A full reload runs on
 * the disk IO executor. It splits the stored entries by status and sorts the finished ones newest
 * first. It then merges in any single-item updates that were buffered while it ran, and hands both
 * lists to the adapter. Meanwhile CloudTransferManager calls back with progress, status changes
 * and space warnings. The hosting activity drives selection mode through
 * SendSecondFragmentListener and is told the selection counts and whether the list is empty
 * through FragmentCallBack.
 */
package com.nearme.clouddisk.fragment;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ToastUtils;
import com.heytap.nearx.uikit.widget.NearBottomNavigationView;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.progress.NearInstallLoadProgress;
import com.nearme.clouddisk.data.bean.DownloadTransferNotify;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.fragment.adapter.FragmentRecycleViewAdapter;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.common.MD5CheckFileManager;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.template.fragment.BaseFragment;
import com.nearme.clouddisk.template.fragment.BaseLazyFragment;
import com.nearme.clouddisk.transferInterface.SendSecondFragmentListener;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskPreUtil;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.oppo.ocloud.clouddisk.CloudSyncFilesManager;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's click and long-click listener, takes selection commands from the host
 * activity, and registers itself with CloudTransferManager as the download listener. Every manager
 * callback first checks that the activity is still alive before it touches views or lists.
 */
public class DownManageFragment extends BaseLazyFragment
        implements FragmentRecycleViewAdapter.OnItemLongClickListener, FragmentRecycleViewAdapter.OnItemClickListener,
        SendSecondFragmentListener, CloudTransferManager.OnOnTransferListener {

    private static final String TAG = "FragmentDownManager";

    //下载数据模型
    private List<CloudFileTransEntity> mDateLoading;
    /**
     * Finished downloads; mDateLoading holds every other status. doInitView creates both as
     * CopyOnWriteArrayList. That lets DeleteAsyncTask and onRefreshData remove items while
     * iterating, and lets the delete task read them from a background thread.
     */
    private List<CloudFileTransEntity> mDateloaded;
    // cloud disk
    private static final String LOAD_ADDRESS = CloudDiskSettingManager.CLOUD_DRIVE_FOLDER_NAME;

    private NearRecyclerView mRecyclerView;
    private FragmentRecycleViewAdapter mAdapter;
    /**
     * True while the list is in multi-select mode. It decides whether an item click toggles
     * selection or opens the file.
     */
    private boolean mIsChoose = false;
    /**
     * Selected row ids, stored as String.valueOf(get_id()). DeleteAsyncTask parses them back with
     * Integer.parseInt, so only numeric ids may be stored.
     */
    private Set<String> mSaveDeleteIds;
    private NearBottomNavigationView mDeleteRe;
    private RelativeLayout mSpaceRelative;
    private TextView mSaveUrlText;
    private ImageView mEnableArrow;

    /**
     * mLoadView, mPosition and mEntity record the last single-item start request. The mobile-data
     * confirmation dialog can then replay it after the user agrees.
     */
    private NearInstallLoadProgress mLoadView;
    private int mPosition;
    private CloudFileTransEntity mEntity;
    /**
     * The "pause all / continue all" view from the last bulk click, kept so the dialog can replay
     * managementAllPauseContinue.
     */
    private View mPauseAndContinueView;
    private NearAlertDialog mGprsUseDialog;
    /**
     * Buffers single-entity refreshes that arrive while a full reload is running, so they are not
     * lost when the lists are cleared.
     */
    private DirtyDataManager mDirtyMgr;
    /**
     * Weak reference to the host activity. mCallBack is read from it once in doInitView and then
     * held directly.
     */
    private WeakReference<FragmentCallBack> mWKCallBack;

    /**
     * Loads the whole download list off the main thread. It holds the fragment only weakly, so a
     * task still running does not keep a destroyed fragment alive.
     */
    private static class DownLoadListAsyncTask extends AsyncTask<String, Integer, List<CloudFileTransEntity>> {
        private final WeakReference<DownManageFragment> mWr;

        public DownLoadListAsyncTask(DownManageFragment downManageFragment) {
            mWr = new WeakReference<>(downManageFragment);
            // The fragment is registered as the download listener as soon as the task is built,
            // before any data arrives, and again when the task finishes.
            CloudTransferManager.getInstance().setOnDownTransferListener(mWr.get());
        }

        protected List<CloudFileTransEntity> doInBackground(String... strArr) {
            DownManageFragment downManageFragment = mWr.get();
            // If the fragment is gone or its activity is dead, the query is skipped and null is
            // returned.
            if (downManageFragment == null || !CloudDiskUtil.checkActivityIsAlive(downManageFragment.getActivity())) {
                return null;
            }
            // Set before querying so that onRefreshData queues single-entity changes in mDirtyMgr
            // instead of applying them to lists about to be cleared.
            downManageFragment.mDirtyMgr.setRefreshingAll(true);
            return CloudTransferManager.getInstance().getCloudDiskTransDataImpl().getDiskList(strArr[0]);
        }

        protected void onPostExecute(List<CloudFileTransEntity> list) {

            super.onPostExecute(list);
            DownManageFragment downManageFragment = mWr.get();
            if (downManageFragment == null || !CloudDiskUtil.checkActivityIsAlive(downManageFragment.getActivity())) {
                if (downManageFragment != null) {
                    // The flag is cleared even on abort; otherwise every later item update would
                    // stay buffered.
                    downManageFragment.mDirtyMgr.setRefreshingAll(false);
                }
                return;
            }

            //refresh mDateLoading and mDateloaded
            downManageFragment.mDateLoading.clear();
            downManageFragment.mDateloaded.clear();
            if (list != null && list.size() > 0) {
                downManageFragment.showContentView();

                List<CloudFileTransEntity> currDownloaded = new ArrayList<>();
                List<CloudFileTransEntity> currLoading = new ArrayList<>();
                for (CloudFileTransEntity cloudFileTransEntity : list) {
                    // Entries with status LOAD_FINISH go to the finished list and all others to
                    // the unfinished list. DOWN_LOADING rows start with speed "0KB/s" until a
                    // fresh progress callback arrives.
                    if (cloudFileTransEntity.getTransferStatus() == TransferStatusType.LOAD_FINISH) {
                        currDownloaded.add(cloudFileTransEntity);
                    } else {
                        if (cloudFileTransEntity.getTransferStatus() == TransferStatusType.DOWN_LOADING) {
                            cloudFileTransEntity.setNetSpeed("0KB/s");
                        }
                        currLoading.add(cloudFileTransEntity);
                    }
                }

                // Orders finished rows by update time, newest first, with nulls at the end. For
                // example, times 100, 300, 200 come out as 300, 200, 100.
                Collections.sort(currDownloaded, new Comparator<CloudFileTransEntity>() {
                    @Override
                    public int compare(CloudFileTransEntity o1, CloudFileTransEntity o2) {
                        if ((o1 == null) && (o2 == null)) {
                            return 0;
                        }
                        if (o1 == null) {
                            return 1;
                        }
                        if (o2 == null) {
                            return -1;
                        }
                        if (o1.getUpdateTime() > o2.getUpdateTime()) {
                            return -1;
                        } else if (o2.getUpdateTime() > o1.getUpdateTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                // Buffered updates are applied to the local lists before they are published, so
                // the adapter sees one consistent result.
                if (downManageFragment.mDirtyMgr.isDirty()) {
                    downManageFragment.mDirtyMgr.processDirtyData(currLoading, currDownloaded);
                }
                downManageFragment.mDateLoading.addAll(currLoading);
                downManageFragment.mDateloaded.addAll(currDownloaded);

                // false tells the host that the list has content; the empty branch sends true.
                if (downManageFragment.mCallBack != null) {
                    downManageFragment.mCallBack.sendDownData(false);
                }
            } else {
                downManageFragment.showNotTaskView();
                if (downManageFragment.mCallBack != null) {
                    downManageFragment.mCallBack.sendDownData(true);
                }
            }
            CloudTransferManager.getInstance().setOnDownTransferListener(downManageFragment);
            // The current selection mode is passed along so that checkboxes stay visible when a
            // reload happens during multi-select.
            downManageFragment.mAdapter.refreshData(downManageFragment.mDateLoading, downManageFragment.mDateloaded, 4,
                    downManageFragment.mIsChoose);
            downManageFragment.hideLoadingDialog();
            // Cleared last, after the adapter holds the new data, so later single-item updates go
            // straight to the lists.
            downManageFragment.mDirtyMgr.setRefreshingAll(false);
        }
    }

    /**
     * Starts a full reload on the disk IO executor. TRANSFER_TYPE_DOWN is passed as the
     * getDiskList argument.
     */
    private void LoadDownData() {

        new DownLoadListAsyncTask(this).executeOnExecutor(
                CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), TRANSFER_TYPE_DOWN);

    }

    /**
     * Binds views, builds the adapter and lists, then registers with EventBus. The lists and
     * mDirtyMgr must exist before loadData starts a reload. The space tip is shown at once when
     * the launching intent carries push_activity_type 1.
     */
    @Override
    protected void doInitView(Bundle bundle) {

        mRecyclerView = mRootView.findViewById(R.id.loadRecycleView);
        mDeleteRe = mRootView.findViewById(R.id.delete_rl);
        mSpaceRelative = mRootView.findViewById(R.id.save_url_re);
        mEnableArrow = mRootView.findViewById(R.id.save_url_arrow);
        mSaveUrlText = mRootView.findViewById(R.id.save_url_text);
        if (getActivity().getIntent().getIntExtra("push_activity_type", 0) == 1) {
            setSpaceTipsVisibility(true);
        } else {
            setSpaceTipsVisibility(false);
        }

        LogUtil2.debug(TAG, "down=" + CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH);
        // Fills the save-location label with the cloud drive folder name.
        mSaveUrlText.setText(String.format(ResourceUtil.getString(R.string.save_address_name), LOAD_ADDRESS));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FragmentRecycleViewAdapter(getActivity());
        mAdapter.setListener(this, this);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Change animations are turned off so that frequent progress updates redraw rows in place
        // without cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(mAdapter);
        scrollNotLoading(mRecyclerView);

        // The host activity must implement FragmentCallBack; otherwise this cast throws
        // ClassCastException.
        mWKCallBack = new WeakReference<>((FragmentCallBack) getActivity());
        mCallBack = mWKCallBack.get();

        mDateLoading = new CopyOnWriteArrayList<>();
        mDateloaded = new CopyOnWriteArrayList<>();

        mSaveDeleteIds = new HashSet<>();

        // Empty-state and loading prompts are drawn inside the fragment's content container.
        mPromptView.setParentView((ViewGroup) mRootView.findViewById(R.id.fragment_down_content));

        mDirtyMgr = new DirtyDataManager();

        // When the system reports the CLEAN_ENABLE feature, the space tip row becomes
        // non-clickable and its arrow is hidden.
        if (!isCleanEnable()) {
            mSpaceRelative.setEnabled(false);
            mEnableArrow.setVisibility(View.GONE);
        }

        butClickListener();

        // Registered last, after all fields used by the event handler are set. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Starts the reload first, then schedules the delayed loading indicator. onPostExecute hides
     * it.
     */
    @Override
    protected void loadData() {

        LoadDownData();
        LogUtil2.debug(TAG, "get data");

        showLoadingDialogDelayed(R.string.loading);
    }

    private static final String PHONE_ACTIVITY = "com.oppo.cleandroid.ui.ClearMainActivity";
    private static final String EXTRA_ENTER_FROM = "enter_from";
    private static final String EXTRA_SAME_TASK_ANIMATION = "same_task_animation";
    private static final String EXTRA_FILE_MANAGER_TO_SECURE_SAFE_STRING = "filemanger_to_securesafe_string";
    private static final String CLEAN_STORAGE_STR = "Clean Storage";
    private static final String CLEAN_ENABLE = "oppo.phonemanager.disable.clean";

    /**
     * Returns false only when a package manager exists and reports the CLEAN_ENABLE feature; a
     * null package manager counts as enabled.
     */
    private boolean isCleanEnable() {
        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(CLEAN_ENABLE)) {
            return false;
        }
        return true;
    }

    /**
     * 按钮事件监听
     */
    private void butClickListener() {

        // Tapping the space tip starts the PHONE_ACTIVITY action. The extras name this app's
        // package as the caller and the clean-storage target.
        mSpaceRelative.setOnClickListener(view -> {
            Intent intent = new Intent(PHONE_ACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(EXTRA_ENTER_FROM, getActivity().getPackageName());
            intent.putExtra(EXTRA_SAME_TASK_ANIMATION, true);
            intent.putExtra(EXTRA_FILE_MANAGER_TO_SECURE_SAFE_STRING, CLEAN_STORAGE_STR);
            getActivity().startActivity(intent);
        });

        //删除按钮
        mDeleteRe.setOnNavigationItemSelectedListener(new NearBottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item != null) {
                    NearAlertDialog.Builder builder = new NearAlertDialog.Builder(getActivity());
                    builder.setDialogType(2);
                    builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteRecord();
                            CloudUtils.reportResourceClick("cloud_drive_download_delete", "cloud_drive");
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Kept in mAlertDialog so onDestroy can dismiss it if the fragment dies while
                    // it is open.
                    mAlertDialog = builder.create();
                    CloudDiskDialogHelper.showAlertDialog(mAlertDialog, false, null);
                }
                return true;
            }
        });
    }

    /**
     * 删除选中的记录
     */
    private void deleteRecord() {
        // An empty selection is logged and ignored, so no delete task is started.
        if (mSaveDeleteIds.isEmpty()) {
            LogUtil2.warning(TAG, "no recode to delete");
            return;
        }
        // The live mSaveDeleteIds set is passed, not a copy. Changing the selection before the
        // task runs changes what gets deleted.
        new DeleteAsyncTask(mSaveDeleteIds, this).executeOnExecutor(
                CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
    }

    /**
     * Deletes the selected rows in three steps. It shows a progress dialog, clears cached files
     * and removes the rows from storage in the background, then removes them from the in-memory
     * lists on the main thread.
     */
    private static class DeleteAsyncTask extends AsyncTask<String, Integer, Boolean> {

        Set<String> fileIds;

        private final WeakReference<DownManageFragment> mWr;

        public DeleteAsyncTask(Set<String> ids, DownManageFragment downFragment) {
            this.fileIds = ids;
            mWr = new WeakReference<>(downFragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DownManageFragment downManageFragment = mWr.get();
            if (downManageFragment == null || !CloudDiskUtil.checkActivityIsAlive(downManageFragment.getActivity())) {
                return;
            }

            // The progress dialog is shown before the background work starts; each result path in
            // onPostExecute hides it.
            downManageFragment.showLoadingDialog(false, R.string.deleting);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            DownManageFragment downManageFragment = mWr.get();
            if (downManageFragment == null || !CloudDiskUtil.checkActivityIsAlive(downManageFragment.getActivity())) {
                return null;
            }

            // Cached files are cleared only for selected rows in the unfinished list. Finished
            // rows are only removed through deleteItems.
            List<CloudFileTransEntity> entities = new ArrayList<>();

            for (CloudFileTransEntity cloudFileTransEntity : downManageFragment.mDateLoading) {
                if (fileIds.contains(String.valueOf(cloudFileTransEntity.get_id()))) {
                    entities.add(cloudFileTransEntity);
                }
            }
            LogUtil2.debug(TAG, "entities =" + entities.size());
            CloudSyncFilesManager.getInstance().postClearCacheFiles("cloud_disk", CloudTransferManager.getInstance().streamSyncFileParamsList(entities), true);
            // The storage result decides the UI path: on false only the dialog is hidden and the
            // lists stay unchanged.
            return CloudTransferManager.getInstance().getCloudDiskTransDataImpl().deleteItems(fileIds);
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            super.onPostExecute(deleted);
            DownManageFragment downManageFragment = mWr.get();
            if (downManageFragment == null || !CloudDiskUtil.checkActivityIsAlive(downManageFragment.getActivity())) {
                return;
            }

            if (!deleted) {
                downManageFragment.hideLoadingDialog();
            }

            // On success the task leaves selection mode and removes each selected id from memory.
            // Each id is looked up first among unfinished rows and only then among finished rows.
            // For example, with selection {"7"}, id 7 is parsed; if an unfinished row has _id 7 it
            // is removed and the finished list is not searched.
            if (deleted) {
                downManageFragment.mDeleteRe.setVisibility(View.GONE);
                downManageFragment.mIsChoose = false;
                for (String id : downManageFragment.mSaveDeleteIds) {
                    int mId = Integer.parseInt(id);
                    boolean isDeleted = false;
                    if (downManageFragment.mDateLoading != null && downManageFragment.mDateLoading.size() > 0) {
                        for (CloudFileTransEntity cloudFileTransEntity : downManageFragment.mDateLoading) {
                            if (cloudFileTransEntity.get_id() == mId) {
                                downManageFragment.mDateLoading.remove(cloudFileTransEntity);
                                isDeleted = true;
                                break;
                            }
                        }
                    }
                    if (!isDeleted) {
                        if (downManageFragment.mDateloaded != null && downManageFragment.mDateloaded.size() > 0) {
                            for (CloudFileTransEntity cloudFileTransEntityCompleted : downManageFragment.mDateloaded) {
                                if (cloudFileTransEntityCompleted.get_id() == mId) {
                                    downManageFragment.mDateloaded.remove(cloudFileTransEntityCompleted);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Selection is reset and the host is told that 0 rows are selected.
                downManageFragment.mSaveDeleteIds.clear();
                if (downManageFragment.mCallBack != null) {
                    downManageFragment.mCallBack.sendMsgDown(downManageFragment.mIsChoose, 0);
                }
                downManageFragment.mAdapter.refreshData(downManageFragment.mDateLoading, downManageFragment.mDateloaded, 4, false);
                downManageFragment.hideLoadingDialog();
                // The transfer queue is restarted because deleted unfinished rows may have been
                // active or waiting.
                CloudTransferManager.getInstance().beginDownload();
                CloudTransferManager.getInstance().postBuffer();
                // When both lists end up empty, the empty view is shown and the host is told there
                // is no data.
                if (downManageFragment.mDateLoading != null && downManageFragment.mDateLoading.size() == 0
                        && downManageFragment.mDateloaded != null && downManageFragment.mDateloaded.size() == 0) {
                    downManageFragment.showNotTaskView();
                    if (downManageFragment.mCallBack != null) {
                        downManageFragment.mCallBack.sendDownData(true);
                    }
                }
            }
        }
    }

    /**
     * Progress is forwarded to the adapter, which matches the row by file id and path. Calls are
     * ignored when there are no unfinished rows or the activity is dead.
     */
    @Override
    public void onDownLoadProgress(final StreamSyncFileParams params, final double percentage) {

        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            LogUtil2.debug(TAG, "upLoadProgress down activity is not alive");
            return;
        }
        if (mDateLoading != null && mDateLoading.size() > 0) {
            LogUtil2.debug(TAG, "onDownLoadProgress = " + percentage);
            mAdapter.updatePercentage(params.getFileId(), params.getFilePath(), percentage, 1);
        }
    }

    /**
     * Upload progress does not concern this list, so it is ignored.
     */
    @Override
    public void onUploadProgress(final StreamSyncFileParams params, final double percentage) {
    }

    /**
     * Runs on the main thread. Whenever a DownloadTransferNotify event arrives while the activity
     * is alive, this fragment becomes the manager's download listener again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadTransferNotify(DownloadTransferNotify downloadNotify) {
        if (downloadNotify != null) {
            if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                return;
            }
            CloudTransferManager.getInstance().setOnDownTransferListener(this);
        }
    }

    /**
     * 显示删除或恢复删除
     */
    private void isVisible(boolean isVisible) {
        if (isVisible) {
            mDeleteRe.setVisibility(View.VISIBLE);
            MenuItem item = mDeleteRe.getMenu().findItem(R.id.delete);
            if (mSaveDeleteIds.size() > 0) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        } else {
            mDeleteRe.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the host to enter or leave selection mode. It returns early if doInitView has not
     * run yet. Leaving the mode clears the selected ids before the adapter drops its checkboxes.
     */
    @Override
    public void sentStatusFirst(Boolean sendStatus) {
        if (mDeleteRe == null || mAdapter == null || mSaveDeleteIds == null) {
            LogUtil2.warning(TAG, "controls not init yet, return");
            return;
        }
        mIsChoose = sendStatus;
        if(sendStatus){
            mAdapter.updateDate(true, 0);
        }else{
            mSaveDeleteIds.clear();
            mAdapter.updateDate(false, 0);
        }
        isVisible(mIsChoose);
    }

    /**
     * In selection mode a click toggles the row's id and checkbox. The host then gets either the
     * partial count or a "select all" count. For example, with 2 unfinished and 3 finished rows, 4
     * selected sends sendMsgDown(true, 4) and 5 selected sends sendDownSelectAll(5).
     */
    @Override
    public void onItemClick(@NonNull View view, int postion, CloudFileTransEntity entity) {
        if (mIsChoose) {
            if (mSaveDeleteIds.contains(String.valueOf(entity.get_id()))) {
                mSaveDeleteIds.remove(String.valueOf(entity.get_id()));
                mAdapter.updateDateDelete(mIsChoose, postion, 0);
            } else {
                mSaveDeleteIds.add(String.valueOf(entity.get_id()));
                mAdapter.updateDateDelete(mIsChoose, postion, 1);
            }

            int size = mSaveDeleteIds.size();
            int size2 = mDateLoading.size();
            if (size < size2 + mDateloaded.size()) {
                if (mCallBack != null) {
                    mCallBack.sendMsgDown(mIsChoose, mSaveDeleteIds.size());
                }
            } else {
                if (mCallBack != null) {
                    mCallBack.sendDownSelectAll(mSaveDeleteIds.size());
                }
            }
            isVisible(mIsChoose);
        } else {
            // Outside selection mode, only positions greater than the unfinished-row count open a
            // file, together with the finished list. Position equal to that count does nothing.
            if (postion > mDateLoading.size()) {
                MD5CheckFileManager.openManagerCloudFile(DownManageFragment.this, entity, mDateloaded);
            }
        }
    }

    /**
     * A long press enters selection mode with this row selected and reports a count of 1 to the
     * host.
     */
    @Override
    public void onItemLongClick(@NonNull View view, int position, CloudFileTransEntity entity) {
        mIsChoose = true;
        mSaveDeleteIds.add(String.valueOf(entity.get_id()));
        if (mCallBack != null) {
            mCallBack.sendMsgDown(mIsChoose, 1);
        }

        mAdapter.updateDate(mIsChoose, position);
        isVisible(mIsChoose);
    }

    /**
     * Handles a row's action button and the bulk pause/continue control. It does nothing without a
     * network connection or when limitClick rejects a rapid repeat tap.
     */
    @Override
    public void onItemButClick(View view, int postion, CloudFileTransEntity enty) {
        final int id = view.getId();

        if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(AppComponentImpl.getInstance().getContext())) {
            ToastUtils.showToast(getActivity(), ResourceUtil.getString(R.string.network_error));
            return;
        }

        if (!limitClick()) {
            return;
        }
        if (id == R.id.management_but) {
            NearInstallLoadProgress loadView = (NearInstallLoadProgress) view;
            LogUtil2.debug(TAG, "loadView state" + loadView.getState());
            // For statuses 0 and 1 the row is written as paused on the disk IO thread, then
            // updated on the main thread. Status 1 also clears the row's cached files and restarts
            // the queue so the next waiting item can start.
            switch (enty.getTransferStatus()) {
                case 0:
                    CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                        @Override
                        public void run() {
                            CloudDiskTransferManagerDbHelper.getInstance()
                                    .updateStatusByID(String.valueOf(enty.get_id()), null, 3, 1, null);
                            CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.updateStatus(postion, TransferStatusType.PAUSE);
                                }
                            });
                        }
                    });
                    break;
                case 1:
                    CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                        @Override
                        public void run() {
                            CloudDiskTransferManagerDbHelper.getInstance()
                                    .updateStatusByID(String.valueOf(enty.get_id()), null, 3, 1, null);
                            CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    CloudSyncFilesManager.getInstance().postClearCacheFiles(null,
                                            CloudTransferManager.getInstance().streamSyncFileParamsList(enty), false);
                                    mAdapter.updateStatus(postion, TransferStatusType.PAUSE);
                                    CloudTransferManager.getInstance().postBuffer();
                                    CloudTransferManager.getInstance().beginDownload();
                                }
                            });
                        }
                    });
                    break;
                // Statuses 3, 4 and 6 are start requests. The row is remembered first so the
                // mobile-data dialog can replay it.
                case 3:
                case 4:
                case 6:
                    mLoadView = loadView;
                    mPosition = postion;
                    mEntity = enty;
                    // Proceeds at once when not on mobile data, or when mobile transfer is allowed
                    // either permanently in settings or by the temporary preference. Otherwise it
                    // asks with dialog mode 1.
                    if (!com.android.ex.chips.util.CloudUtils.isMobileDataNetwork(getActivity())
                            || CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()
                            || CloudDiskPreUtil.isEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext())) {
                        downLoadButtonClick(loadView, postion, enty);
                    } else {
                        ensureGprsUseDialog(1);
                        CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
                    }
                default:
                    break;
            }
        } else if (id == R.id.all_management_rl) {
            mPauseAndContinueView = view;
            if (com.android.ex.chips.util.CloudUtils.isMobileDataNetwork(getActivity())
                    && !CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()
                    && !CloudDiskPreUtil.isEnableTempUploadUseGprsTransfer(getActivity())) {
                ensureGprsUseDialog(2);
                CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
            } else {
                managementAllPauseContinue(mPauseAndContinueView);
            }
        }
    }

    /**
     * Moves the start request onto the disk IO executor, because the inner step writes to the
     * database.
     */
    private void downLoadButtonClick(final NearInstallLoadProgress loadView, final int postion, final CloudFileTransEntity enty) {
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                downLoadButtonClickInner(loadView, postion, enty);
            }
        });
    }

    /**
     * Synchronized, so rapid taps and a dialog replay write their status updates one at a time.
     * The row is shown as WAIT_LOAD and the queue is restarted only after the database write.
     */
    private synchronized void downLoadButtonClickInner(final NearInstallLoadProgress loadView, final int postion, final CloudFileTransEntity enty) {
        CloudDiskTransferManagerDbHelper.getInstance()
                .updateTranferStatusBy_ID(String.valueOf(0), enty.get_id(), null);
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateStatus(postion, TransferStatusType.WAIT_LOAD);
                CloudTransferManager.getInstance().beginDownload();
            }
        });
    }

    /**
     * Rebuilds the mobile-data dialog each time and dismisses the old one first. On confirmation
     * it sets the temporary mobile-data permission and replays the remembered action: mode 1
     * starts the single row, any other mode runs the bulk pause/continue.
     */
    private void ensureGprsUseDialog(final int status) {
        CloudDiskDialogHelper.dismissAlertDialog(mGprsUseDialog);
        mGprsUseDialog = CloudDiskDialogHelper.createDialogMobilePermission(getActivity(),
                new CloudDiskDialogHelper.MobilePermissionDialogListener() {
                    @Override
                    public void onClickListener(boolean isCheck, boolean isFirstCheck) {
                        if (isCheck) {
                            CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext(), true);

                            if (status == 1) {
                                if (mLoadView != null) {
                                    downLoadButtonClick(mLoadView, mPosition, mEntity);
                                }
                            } else {
                                if (mPauseAndContinueView != null) {
                                    managementAllPauseContinue(mPauseAndContinueView);
                                }
                            }
                        }
                    }
                });
    }

    // 全部继续/全部暂停
    private void managementAllPauseContinue(View view) {

        showLoadingDialogDelayed(R.string.cd_deal_load);

        TextView downPauseOrContinueTextView = (TextView) view;
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // Pause all: the database is updated first, then every unfinished row is marked
                // PAUSE on the main thread. The temporary mobile-data permission is then reset, so
                // a later resume on mobile data asks again.
                if (downPauseOrContinueTextView.getText().equals(ResourceUtil.getString(R.string.transfer_all_pause))) {
                    CloudDiskTransferManagerDbHelper.getInstance()
                            .updateAllPauseOrContinue(mDateLoading, 1, true);

                    CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDateLoading != null && mDateLoading.size() > 0) {
                                for (int i = 0; i < mDateLoading.size(); i++) {
                                    mDateLoading.get(i).setTransferStatus(TransferStatusType.PAUSE);
                                }
                            }
                            mAdapter.refreshData(mDateLoading, mDateloaded, 4, mIsChoose);
                        }
                    });
                    CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext(), false);
                } else if (downPauseOrContinueTextView.getText().equals(ResourceUtil.getString(R.string.transfer_all_continue))) {
                    CloudDiskTransferManagerDbHelper.getInstance()
                            .updateAllPauseOrContinue(mDateLoading, 1, false);
                    CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDateLoading != null && mDateLoading.size() > 0) {
                                for (int i = 0; i < mDateLoading.size(); i++) {
                                    mDateLoading.get(i).setTransferStatus(TransferStatusType.WAIT_LOAD);
                                }
                            }
                            mAdapter.refreshData(mDateLoading, mDateloaded, 4, mIsChoose);
                        }
                    });
                    CloudTransferManager.getInstance().beginDownload();
                }
                // Posted after the branch's own main-thread update, so the dialog is hidden once
                // the statuses are refreshed.
                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        mAdapter.notifyItemChanged(0);
                    }
                });
            }
        });
    }


    //true, 全选；false：全不选
    @Override
    public void selectAll(Boolean sel) {
        if (sel) {
            mSaveDeleteIds.clear();
            for (CloudFileTransEntity e : mDateLoading) {
                mSaveDeleteIds.add(String.valueOf(e.get_id()));
            }
            for (CloudFileTransEntity c : mDateloaded) {
                mSaveDeleteIds.add(String.valueOf(c.get_id()));
            }

            mAdapter.updateAllDate(sel);
        } else {
            mSaveDeleteIds.clear();
            mAdapter.updateAllDate(sel);
        }

        isVisible(mIsChoose);

        if (mCallBack != null) {
            //通知主界面更新选择的个数
            mCallBack.sendDownSelectAll(mSaveDeleteIds.size());
        }
    }

    /**
     * Type-only refreshes: REFRESH_ALL runs a full reload, and the two space types show or hide
     * the space tip. Each is applied only while the activity is alive.
     */
    @Override
    public void onRefreshData(int mType) {

        if (CloudTransferManager.REFRESH_ALL == mType) {
            if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                LoadDownData();
            }
        } else if (CloudTransferManager.SPACE_NOT_ENOUGH == mType) {
            if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                setSpaceTipsVisibility(true);
            }
        } else if (CloudTransferManager.SPACE_IS_ENOUGH == mType) {
            if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                setSpaceTipsVisibility(false);
            }
        }
    }

    @Override
    public void onRefreshData(int mType, List<CloudFileTransEntity> entities) {

        if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            if (CloudTransferManager.REFRESH_ITEM == mType) {
                mAdapter.updateStatusById(entities, TransferStatusType.DOWN_LOADING);
            }
        }
    }

    /**
     * Single-entity updates. During a full reload they are buffered in mDirtyMgr, and they are
     * dropped when there are no unfinished rows.
     */
    @Override
    public void onRefreshData(int mType, CloudFileTransEntity entity) {

        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            LogUtil2.debug(TAG, "onRefreshData activity is not alive");
            return;
        }

        if (mDirtyMgr.isRefreshingAll()) {
            mDirtyMgr.addDirtyData(entity, mType);
            return;
        }

        if (com.android.ex.chips.util.CloudUtils.isEmpty(mDateLoading)) {
            return;
        }

        // A finished transfer moves from the unfinished list to the top of the finished list. The
        // new entity keeps the old row's selection state, so the multi-select UI stays consistent.
        if (CloudTransferManager.REFRESH_CHANGE_POSITION == mType) {
            for (CloudFileTransEntity cloudFileTransEntity : mDateLoading) {
                if (cloudFileTransEntity.get_id() == entity.get_id()) {
                    entity.setIsChoose(cloudFileTransEntity.getIsChoose());
                    entity.setChooseType(cloudFileTransEntity.getChooseType());
                    mDateLoading.remove(cloudFileTransEntity);
                    mDateloaded.add(0, entity);
                    break;
                }
            }
            mAdapter.refreshData(mDateLoading, mDateloaded, 4, mIsChoose);
        } else if (CloudTransferManager.REFRESH_OTHER_ERROR == mType) {
            for (int i = 0; i < mDateLoading.size(); i++) {
                if (mDateLoading.get(i).get_id() == entity.get_id()) {
                    entity.setIsChoose(mDateLoading.get(i).getIsChoose());
                    entity.setChooseType(mDateLoading.get(i).getChooseType());
                    mDateLoading.set(i, entity);
                    mAdapter.updateItemDate(entity);
                    break;
                }
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_layout_content;
    }

    /**
     * Pauses thumbnail loading while the list scrolls and resumes it once scrolling goes idle, so
     * image decoding does not slow down scrolling.
     */
    private void scrollNotLoading(NearRecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (ThumbPictureManager.isGlidePaused(DownManageFragment.this.getActivity())) {
                        ThumbPictureManager.resumeGlide(DownManageFragment.this.getActivity());
                    }
                } else {
                    ThumbPictureManager.pauseGlide(DownManageFragment.this.getActivity());
                }
            }
        });
    }

    /**
     * Posts to the main thread because manager callbacks that toggle the space tip may arrive on
     * other threads.
     */
    private void setSpaceTipsVisibility(boolean isShow) {
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                mSpaceRelative.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Dismisses the delete dialog, unregisters from EventBus only if registered, and lets the
     * adapter release its resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudDiskDialogHelper.dismissAlertDialog(mAlertDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    /**
     * Implemented by the host activity. sendMsgDown reports the selection mode and count,
     * sendDownSelectAll reports a full selection, and sendDownData(true) means the list is empty.
     */
    public interface FragmentCallBack {
        public void sendMsgDown(Boolean isShow, int select); // 删除和恢复删除的

        public void sendDownSelectAll(int select); // 全选

        public void sendDownData(Boolean isNull);
    }

    /**
     * Passed as the getDiskList argument when loading the download list.
     */
    private final String TRANSFER_TYPE_DOWN = "1";
    private NearAlertDialog mAlertDialog;
    private FragmentCallBack mCallBack;

    /**
     * Creates the fragment and hands the bundle to BaseFragment.newInstance to be applied as its
     * arguments.
     */
    @NonNull
    public static DownManageFragment newInstance(Bundle bundle) {
        DownManageFragment fragment = new DownManageFragment();
        BaseFragment.newInstance(fragment, bundle);
        return fragment;
    }
}
