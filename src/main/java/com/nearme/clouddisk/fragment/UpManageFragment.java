/*
 * Shows the upload transfer list as two parts, unfinished and finished entries, and drives
 * multi-select delete, per-row and bulk pause or resume, and a mobile data confirmation. loadData
 * starts UpLoadListAsyncTask, which reads the records on the disk I/O executor, splits and sorts
 * them, hands queued updates to DirtyDataManager, then publishes them into mDataLoading,
 * mDataLoaded and the adapter. CloudTransferManager callbacks either patch single entries in those
 * lists or trigger a full reload; during a reload, single-entry updates are queued instead.
 * Selection state lives in mIsChoose and mSaveDeleteIds, which drive the bottom delete bar and the
 * FragmentCallBack host, and DeleteAsyncTask cancels, deletes and prunes the lists.
 */
package com.nearme.clouddisk.fragment;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import text.LogHelper;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.nearme.clouddisk.data.bean.UploadTransferNotify;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.fragment.adapter.FragmentRecycleViewAdapter;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.common.MD5CheckFileManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.template.fragment.BaseFragment;
import com.nearme.clouddisk.template.fragment.BaseLazyFragment;
import com.nearme.clouddisk.transferInterface.SendFirstFragmentListener;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskIntentHelper;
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
 * Acts as the adapter's click and long-click listener and takes selection commands from the host
 * through SendFirstFragmentListener. It receives upload callbacks once registered with
 * CloudTransferManager.setOnUpTransferListener, which happens when a list load starts, when it
 * ends, and on each UploadTransferNotify event.
 */
public class UpManageFragment extends BaseLazyFragment implements FragmentRecycleViewAdapter.OnItemLongClickListener,
        FragmentRecycleViewAdapter.OnItemClickListener, SendFirstFragmentListener,
        CloudTransferManager.OnOnTransferListener {
    private static final String TAG = "FragmentUpManager";
    private NearRecyclerView mRecyclerView;
    private FragmentRecycleViewAdapter mAdapter;
    private NearBottomNavigationView mDeleteRe;
    /**
     * True while the list is in selection mode; set by a long press or sentStatusFirst, cleared
     * after a successful delete.
     */
    private boolean mIsChoose;
    /**
     * Hosting activity cast to FragmentCallBack in doInitView; every use is null-checked.
     */
    private FragmentCallBack mCallBack;
    private NearAlertDialog mAlertDialog;
    /**
     * Entries whose status is anything but LOAD_FINISH, kept in the order getDiskList returned
     * them.
     */
    private List<CloudFileTransEntity> mDataLoading;
    /**
     * Finished entries, newest updateTime first after a load; entries that finish later are
     * inserted at index 0.
     */
    private List<CloudFileTransEntity> mDataLoaded;
    /**
     * Selected entries keyed by String.valueOf(get_id()); being a set, selecting the same id twice
     * keeps one entry, and its size is the count sent to the host.
     */
    private Set<String> mSaveDeleteIds;
    /**
     * Mobile data confirmation dialog; ensureGprsUseDialog dismisses the previous one before
     * building a new one.
     */
    private NearAlertDialog mGprsUseDialog;
    /**
     * This field and the next two hold a single-row resume that waits for the mobile data dialog,
     * so confirming can replay buttonItemClick on the same row.
     */
    private NearInstallLoadProgress mLoadView;
    private int mPosition;
    private CloudFileTransEntity mEntity;
    /**
     * Bulk pause or continue view kept for the same replay after the dialog.
     */
    private View mPauseAndContinueView;
    private RelativeLayout mSpaceRelative;
    /**
     * Passed as the argument to getDiskList when loading the upload list.
     */
    private final String TRANSFER_TYPE_UP = "0";
    private WeakReference<FragmentCallBack> mWKCallBack;
    /**
     * Time of the last accepted or dropped bulk click, in milliseconds, used for the 500 ms
     * debounce.
     */
    private long mClickTime = 0;
    /**
     * Queues per-entry callbacks that arrive while a full reload runs, so UpLoadListAsyncTask can
     * hand them over with the freshly read lists.
     */
    private DirtyDataManager mDirtyMgr;

    /**
     * Lazy-load hook: shows the loading dialog after a delay and starts the background read;
     * UpLoadListAsyncTask.onPostExecute hides the dialog.
     */
    @Override
    protected void loadData() {
        LogUtil2.debug(TAG, "get data");
        showLoadingDialogDelayed(R.string.mobile_netdisk_loading);
        loadUpData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard means unregister only runs for a fragment that got as far as registering in
        // doInitView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        CloudDiskDialogHelper.dismissAlertDialog(mAlertDialog);
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    /**
     * Implemented by the hosting activity. sendMsg reports selection mode and count,
     * sendUpData(true) reports an empty list and false a non-empty one, and sendUpSelectAll
     * reports the count when every entry is selected or after select-all.
     */
    public interface FragmentCallBack {
        void sendMsg(Boolean choose, int size);

        void sendUpData(Boolean b);

        void sendUpSelectAll(int sizeOfID);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.cd_fragment_layout;
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        mRecyclerView = (NearRecyclerView) mRootView.findViewById(R.id.recyclerview_cd);
        mDeleteRe = (NearBottomNavigationView) mRootView.findViewById(R.id.delete_re);
        mSpaceRelative = (RelativeLayout) mRootView.findViewById(R.id.space_relative);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FragmentRecycleViewAdapter(getActivity());
        mAdapter.setListener(this, this);
        // Change animations are turned off so frequent item updates, such as progress, rebind the
        // row in place instead of cross-fading it.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The hosting activity must implement FragmentCallBack; any other activity makes this cast
        // throw ClassCastException.
        mWKCallBack = new WeakReference<FragmentCallBack>((FragmentCallBack) getActivity());
        mCallBack = mWKCallBack.get();

        mRecyclerView.setAdapter(mAdapter);

        // The space-low flag is consumed once: the tip is shown and the stored flag reset, so a
        // later open shows the tip only if a new shortage is recorded.
        if (CloudDiskPreUtil.isSpaceNotEnough(getActivity())) {
            setSpaceTipsVisibility(true);
            CloudDiskPreUtil.setSpaceNotEnough(getActivity(), false);
        } else {
            setSpaceTipsVisibility(false);
        }
        // Copy-on-write lists because background tasks and callbacks read them while the main
        // thread edits them, and because the delete and position-change loops remove elements
        // during for-each iteration, which these lists allow without
        // ConcurrentModificationException.
        mDataLoading = new CopyOnWriteArrayList<>();
        mDataLoaded = new CopyOnWriteArrayList<>();
        mSaveDeleteIds = new HashSet<>();
        mDirtyMgr = new DirtyDataManager();
        butClickListener();
        mPromptView.setParentView((ViewGroup) mRootView.findViewById(R.id.cd_content));
        // Registration comes last, after the lists and DirtyDataManager exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Wires the two static click targets; deletion runs only from the dialog's positive button,
     * and the negative button just closes it.
     */
    private void butClickListener() {
        mSpaceRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the space tip opens the payment web page.
                CloudDiskIntentHelper.jump2PayWeb(getActivity());
            }
        });

        mDeleteRe.setOnNavigationItemSelectedListener(new NearBottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item != null) {
                    NearAlertDialog.Builder builder = new NearAlertDialog.Builder(getActivity());
                    builder.setDialogType(2);
                    builder.setPositiveButton(R.string.delete_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteRecord();
                            getActivity();
                            CloudUtils.reportResourceClick("cloud_drive_upload_delete", "cloud_drive");
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Cancelable, so the back key dismisses the dialog like the cancel button and
                    // leaves the selection as it was.
                    builder.P.mCancelable = true;
                    mAlertDialog = builder.create();
                    CloudDiskDialogHelper.showAlertDialog(mAlertDialog, false, null);
                }
                return true;
            }
        });
    }

    /**
     * Hands the selected ids to DeleteAsyncTask on the disk I/O executor; the empty string
     * argument is not read by the task. With no selection it only logs.
     */
    private void deleteRecord() {
        if (mSaveDeleteIds.isEmpty()) {
            LogUtil2.warning(TAG, "deleteRecord is empty");
            return;
        }
        LogUtil2.debug(TAG, "deleteRecord size = " + mSaveDeleteIds.size());
        // The task stores this same set object, and its onPostExecute iterates and clears it, so
        // the selection must not be rebuilt while a delete runs.
        new DeleteAsyncTask(mSaveDeleteIds, this).executeOnExecutor(
                CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
    }

    /**
     * Long press enters selection mode with the pressed row selected; the adapter marks the row
     * and the bottom delete bar appears.
     */
    @Override
    public void onItemLongClick(@NonNull View view, int position, CloudFileTransEntity entity) {
        mIsChoose = true;
        mSaveDeleteIds.add(String.valueOf(entity.get_id()));
        if (mCallBack != null) {
            mCallBack.sendMsg(mIsChoose, 1);
        }

        mAdapter.updateDate(mIsChoose, position);
        isVisible(mIsChoose);
    }

    @Override
    public void onItemClick(@NonNull View view, int position, CloudFileTransEntity entity) {
        if (mIsChoose) {
            if (mSaveDeleteIds.contains(String.valueOf(entity.get_id()))) {
                mSaveDeleteIds.remove(String.valueOf(entity.get_id()));
                mAdapter.updateDateDelete(mIsChoose, position, 0);
            } else {
                mSaveDeleteIds.add(String.valueOf(entity.get_id()));
                mAdapter.updateDateDelete(mIsChoose, position, 1);
            }
            // A count below the total is reported as a partial selection, reaching the total as
            // select-all; e.g. with 2 unfinished and 2 finished entries, 3 selected calls
            // sendMsg(true, 3) and 4 calls sendUpSelectAll(4).
            if ((mSaveDeleteIds.size() < (mDataLoading.size() + mDataLoaded.size()))) {
                if (mCallBack != null) {
                    mCallBack.sendMsg(mIsChoose, mSaveDeleteIds.size());
                }
            } else {
                if (mCallBack != null) {
                    mCallBack.sendUpSelectAll(mSaveDeleteIds.size());
                }
            }
            isVisible(mIsChoose);
        } else {
            // Only positions greater than the unfinished count open a file, with mDataLoaded
            // passed along; e.g. with 2 unfinished entries, taps at positions 0 to 2 do nothing
            // and position 3 opens.
            if (position > mDataLoading.size()) {
                MD5CheckFileManager.openManagerCloudFile(this, entity, mDataLoaded);
            }
        }
    }

    /**
     * Shows or hides the bottom delete bar; it reads mSaveDeleteIds, so callers update the set
     * before calling.
     */
    private void isVisible(boolean isChoose) {
        if (isChoose) {
            mDeleteRe.setVisibility(View.VISIBLE);
            MenuItem menu = mDeleteRe.getMenu().findItem(R.id.delete);
            // The delete button is only enabled while something is selected
            if (mSaveDeleteIds.size() > 0) {
                menu.setEnabled(true);
            } else {
                menu.setEnabled(false);
            }
        } else {
            mDeleteRe.setVisibility(View.GONE);
        }
    }

    /**
     * Host-driven toggle of selection mode; leaving clears the selection, entering keeps whatever
     * is already selected.
     */
    @Override
    public void sentStatusFirst(Boolean aBoolean) {
        mIsChoose = aBoolean;
        if (aBoolean) {
            if (mAdapter != null) {
                mAdapter.updateDate(true, 0);
            }
      } else {
            mSaveDeleteIds.clear();
            if (mAdapter != null) {
                mAdapter.updateDate(false, 0);
            }
        }
        isVisible(aBoolean);
    }

    @Override
    public void selectAll(Boolean aBoolean) {
        mSaveDeleteIds.clear();
        if (aBoolean) {
            for (CloudFileTransEntity ids : mDataLoading) {
                mSaveDeleteIds.add(String.valueOf(ids.get_id()));
            }

            for (CloudFileTransEntity ids : mDataLoaded) {
                mSaveDeleteIds.add(String.valueOf(ids.get_id()));
            }
        }
        mAdapter.updateAllDate(aBoolean);
        // Uses mIsChoose rather than the argument, so select-all alone does not enter selection
        // mode.
        isVisible(mIsChoose);
        if (mCallBack != null) {
            mCallBack.sendUpSelectAll(mSaveDeleteIds.size());
        }
    }

    /**
     * The task constructor registers this fragment as the upload listener; the read itself runs on
     * the disk I/O executor.
     */
    private void loadUpData() {
        UpLoadListAsyncTask upLoad = new UpLoadListAsyncTask(this);
        upLoad.executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), TRANSFER_TYPE_UP);
    }

    /**
     * Cancels and deletes the selected uploads in the background, then prunes the in-memory lists
     * on the main thread. Holds the fragment weakly so a collected fragment is skipped.
     */
    private static class DeleteAsyncTask extends AsyncTask<String, Integer, Boolean> {
        Set<String> fileIds;
        private final WeakReference<UpManageFragment> mWr;

        public DeleteAsyncTask(Set<String> fileIds, UpManageFragment fragment) {
            super();
            this.fileIds = fileIds;
            mWr = new WeakReference<UpManageFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The deleting dialog shows only while the activity is alive; onPostExecute hides it
            // on every path where the fragment still exists.
            UpManageFragment upManageFragment = mWr.get();
            if (upManageFragment != null && CloudDiskUtil.checkActivityIsAlive(upManageFragment.getActivity())) {
                upManageFragment.showLoadingDialog(false, R.string.nc_uikit_picker_deleting);
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The delete flag on CloudTransferManager is set before any cancel or database delete.
            // onPostExecute clears it again.
            CloudTransferManager.getInstance().setDelete(true);
            // Returns null when the fragment or its activity is gone, skipping cancel and delete.
            UpManageFragment upManageFragment = mWr.get();
            if (upManageFragment != null && CloudDiskUtil.checkActivityIsAlive(upManageFragment.getActivity())) {
                // Only unfinished entries are cancelled, and each one's reserved space is released
                // by applyId before the cancel is posted; finished entries are removed by
                // deleteItems alone.
                List<CloudFileTransEntity> finds = new ArrayList<>();
                for (CloudFileTransEntity file : upManageFragment.mDataLoading) {
                    if (fileIds.contains(String.valueOf(file.get_id()))) {
                        finds.add(file);
                        CloudDiskManager.getInstance().freeSpace(file.getApplyId());
                    }
                }
                CloudSyncFilesManager.getInstance().postCancelFiles("cloud_disk",
                  CloudTransferManager.getInstance().streamSyncFileParamsList(finds), true);
                LogUtil2.debug(TAG,
                    String.format("DeleteAsyncTask delete fileIds = %s", this.fileIds.toString()));
                // deleteItems receives every selected id, finished or not, and its result picks
                // the branch onPostExecute takes.
                return CloudTransferManager.getInstance().getCloudDiskTransDataImpl().deleteItems(fileIds);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            UpManageFragment upManageFragment = mWr.get();
            // On success selection mode ends and each selected id is removed from whichever list
            // holds it, checking mDataLoading first.
            if (upManageFragment != null &&
                    CloudDiskUtil.checkActivityIsAlive(upManageFragment.getActivity()) &&
                        isSuccess) {
                upManageFragment.mDeleteRe.setVisibility(View.GONE);
                upManageFragment.mIsChoose = false;
                // 删除选中文件
                for (String id : upManageFragment.mSaveDeleteIds) {
                    // Ids were built with String.valueOf(get_id()), so parsing turns them back
                    // into the numeric id for comparison.
                    int iid = Integer.parseInt(id);
                    boolean foundInLoading = false;
                    if (upManageFragment.mDataLoading != null && upManageFragment.mDataLoading.size() > 0) {
                        for (CloudFileTransEntity file : upManageFragment.mDataLoading) {
                            if (file.get_id() == iid) {
                                upManageFragment.mDataLoading.remove(file);
                                foundInLoading = true;
                                break;
                            }
                        }
                    }

                    // The finished list is searched only when the id was not among unfinished
                    // entries, since after a load each entry sits in one list.
                    if ((!foundInLoading) &&
                            (upManageFragment.mDataLoaded != null && upManageFragment.mDataLoaded.size() > 0)) {
                        for (CloudFileTransEntity file : upManageFragment.mDataLoaded) {
                            if (file.get_id() == iid) {
                                upManageFragment.mDataLoaded.remove(file);
                                break;
                            }
                        }
                    }
                }
                // The delete flag is cleared before beginUpload and postBuffer restart the queue.
                CloudTransferManager.getInstance().setDelete(false);
                upManageFragment.hideLoadingDialog();
                upManageFragment.mSaveDeleteIds.clear();
                if (upManageFragment.mCallBack != null) {
                    upManageFragment.mCallBack.sendMsg(false, 0);
                }
                // Both lists empty shows the no-task view and tells the host the list is empty.
                if (((upManageFragment.mDataLoading != null && upManageFragment.mDataLoading.size() == 0)
                    && (upManageFragment.mDataLoaded != null && upManageFragment.mDataLoaded.size() == 0))) {
                        upManageFragment.showNotTaskView();
                    if (upManageFragment.mCallBack != null) {
                        upManageFragment.mCallBack.sendUpData(true);
                    }
                }
                // Adapter is refreshed with selection mode off, matching mIsChoose set above.
                upManageFragment.mAdapter.refreshData(upManageFragment.mDataLoading, upManageFragment.mDataLoaded,
                    3, false);
                CloudTransferManager.getInstance().beginUpload();
                CloudTransferManager.getInstance().postBuffer();
            } else {
                // Failure keeps the selection and selection mode as they were; only the flag and
                // the dialog are reset.
                CloudTransferManager.getInstance().setDelete(false);
                if (upManageFragment != null) {
                    upManageFragment.hideLoadingDialog();
                }
            }
        }
    }


    /**
     * Reads the upload records and splits them into unfinished and finished lists. While it runs,
     * DirtyDataManager is in refreshing mode so per-entry callbacks are queued rather than written
     * into lists about to be replaced.
     */
    private static class UpLoadListAsyncTask extends AsyncTask<String, Integer, List<CloudFileTransEntity>> {
        private final WeakReference<UpManageFragment> mWr;

        public UpLoadListAsyncTask(UpManageFragment fragment) {
            super();
            mWr = new WeakReference<UpManageFragment>(fragment);
            // Registration happens at construction on the calling thread, and again in
            // onPostExecute.
            CloudTransferManager.getInstance().setOnUpTransferListener(mWr.get());
        }

        @Override
        protected List<CloudFileTransEntity> doInBackground(String... strings) {
            UpManageFragment upManageFragment = mWr.get();
            if (upManageFragment != null && CloudDiskUtil.checkActivityIsAlive(upManageFragment.getActivity())) {
                // Refreshing mode is switched on from the background thread before the read and
                // switched off in onPostExecute whenever the fragment still exists.
                upManageFragment.mDirtyMgr.setRefreshingAll(true);
                return CloudTransferManager.getInstance().getCloudDiskTransDataImpl().getDiskList(strings[0]);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CloudFileTransEntity> result) {
            super.onPostExecute(result);
            UpManageFragment upManageFragment = mWr.get();
            if (upManageFragment != null && CloudDiskUtil.checkActivityIsAlive(upManageFragment.getActivity())) {
                // Old contents are cleared first, so a null or empty result leaves both lists
                // empty and shows the no-task view.
                upManageFragment.mDataLoading.clear();
                upManageFragment.mDataLoaded.clear();
                if (result != null && result.size() > 0) {
                    upManageFragment.showContentView();
                    List<CloudFileTransEntity> loaded = new ArrayList<>();
                    List<CloudFileTransEntity> loading = new ArrayList<>();
                    for (CloudFileTransEntity list : result) {
                        // Only LOAD_FINISH goes to the finished list; every other status is
                        // treated as unfinished.
                        if (list.getTransferStatus() == TransferStatusType.LOAD_FINISH) {
                            loaded.add(list);
                        } else {
                            if (list.getTransferStatus() == TransferStatusType.UP_LOADING) {
                                // Entries stored as UP_LOADING get a speed of 0KB/s instead of
                                // keeping the speed stored on the entity.
                                list.setNetSpeed("0KB/s");
                            }
                            loading.add(list);
                        }
                    }

                    // Newest first by updateTime, nulls last; e.g. times 5, 9 and 7 sort to 9, 7,
                    // 5, and equal times keep their relative order because Collections.sort is
                    // stable.
                    Collections.sort(loaded, new Comparator<CloudFileTransEntity>() {
                        @Override
                        public int compare(CloudFileTransEntity o1, CloudFileTransEntity o2) {
                            if (o1 == null && o2 == null) {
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

                    // 处理脏数据
                    if (upManageFragment.mDirtyMgr.isDirty()) {
                        // Queued updates are handed to processDirtyData with the new local lists
                        // before those lists are copied into the fields.
                        upManageFragment.mDirtyMgr.processDirtyData(loading, loaded);
                    }

                    upManageFragment.mDataLoading.addAll(loading);
                    upManageFragment.mDataLoaded.addAll(loaded);
                    if (upManageFragment.mCallBack != null) {
                        upManageFragment.mCallBack.sendUpData(false);
                    }
                } else {
                    upManageFragment.showNotTaskView();
                    if (upManageFragment.mCallBack != null) {
                        upManageFragment.mCallBack.sendUpData(true);
                    }
                }
                // Keeps the current selection mode; ids already in mSaveDeleteIds are not checked
                // against the new data.
                upManageFragment.mAdapter.refreshData(
                    upManageFragment.mDataLoading, upManageFragment.mDataLoaded, 3, upManageFragment.mIsChoose);
                upManageFragment.hideLoadingDialog();
                CloudTransferManager.getInstance().setOnUpTransferListener(upManageFragment);
            }
            // Runs even when the activity is dead, so a finished task never leaves refreshing mode
            // on while the fragment object survives.
            if (upManageFragment != null) {
                upManageFragment.mDirtyMgr.setRefreshingAll(false);
            }
            LogUtil2.debug(TAG, "onPostExecute end");
        }
    }

    /**
     * Toggles all uploads between paused and continued, choosing the action by the current text of
     * the tapped view.
     */
    private void managementAllPauseContinue(final View view) {
        long nowClickTime = System.currentTimeMillis();
        // Debounce: a click within 500 ms of the previous click is dropped and still moves
        // mClickTime; e.g. clicks at 0, 400 and 800 ms run only the first, since 800 minus 400 is
        // also under 500.
        if (nowClickTime - mClickTime < 500) {
            mClickTime = nowClickTime;
            return;
        } else {
            mClickTime = nowClickTime;
        }
        showLoadingDialogDelayed(R.string.menu_bar_notask);
        final TextView pauseOrContinueTextView = (TextView) view;
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO((new Runnable() {
            @Override
            public void run() {
                // Text matching neither label skips both branches but still runs the main-thread
                // refresh below.
                if (pauseOrContinueTextView.getText().equals(ResourceUtil.getString(R.string.all_pause))) {
                    LogUtil2.debug(TAG, "all pause");
                    // The all-pause flag is set before the database write and cleared on the main
                    // thread after the work.
                    CloudTransferManager.getInstance().setAllPause(true);
                    CloudDiskTransferManagerDbHelper.getInstance().updateAllPauseOrContinue(mDataLoading,
                            0, true);
                    if (mDataLoading != null && mDataLoading.size() > 0) {
                        for (int i = 0; i < mDataLoading.size(); i++) {
                            // updateAllPauseOrContinue above already freed the space of status 2
                            // entries, so only the others are freed here.
                            String applyId = mDataLoading.get(i).getTransferStatus() == TransferStatusType.UP_LOADING
                                    ? null : mDataLoading.get(i).getApplyId();
                            // In-memory entries switch to PAUSE and drop their applyId so they
                            // match the database write above.
                            mDataLoading.get(i).setTransferStatus(TransferStatusType.PAUSE);
                            mDataLoading.get(i).setApplyId(null);
                            CloudDiskManager.getInstance().freeSpace(applyId);
                        }
                    }
                    // Pausing all withdraws the temporary mobile data permission, so a later
                    // resume on mobile data asks again unless the setting allows mobile data
                    // transfer.
                    CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(
                            AppComponentImpl.getInstance().getContext(), false);
                } else if (pauseOrContinueTextView.getText().equals(ResourceUtil.getString(R.string.all_continue))) {
                    LogUtil2.debug(TAG, "all continue");
                    CloudDiskTransferManagerDbHelper.getInstance().updateAllPauseOrContinue(mDataLoading,
                            0, false);
                    if (mDataLoading != null && mDataLoading.size() > 0) {
                        for (int i = 0; i < mDataLoading.size(); i++) {
                            // Continued entries become WAIT_LOAD, and beginUpload then restarts
                            // the queue.
                            mDataLoading.get(i).setTransferStatus(TransferStatusType.WAIT_LOAD);
                        }
                    }
                    CloudTransferManager.getInstance().beginUpload();
                }
                // View updates are posted back to the main thread; row 0 is notified explicitly in
                // addition to the full refresh.
                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CloudTransferManager.getInstance().setAllPause(false);
                        hideLoadingDialog();
                        mAdapter.refreshData(mDataLoading, mDataLoaded, 3, mIsChoose);
                        mAdapter.notifyItemChanged(0);
                    }
                });
            }
        }));
    }

    /**
     * Each notification re-registers this fragment as the upload listener while the activity is
     * alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadTransferNotify(UploadTransferNotify notify) {
        if (notify != null && CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            LogUtil2.debug(TAG, "UploadTransferNotify 2");
            CloudTransferManager.getInstance().setOnUpTransferListener(this);
        }
    }

    /**
     * When the activity is not alive, the status is retried once after 2 seconds on the disk I/O
     * thread; refreshData checks again and drops it if the activity is still gone. Interruption or
     * any other exception is swallowed.
     */
    @Override
    public void onRefreshData(int status) {
        LogUtil2.debug(TAG, "onRefreshData2 status = " + status);
        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            LogUtil2.debug(TAG, "activity is not alive");
            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        refreshData(status);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            refreshData(status);
        }
    }

    /**
     * 400 marks the listed uploads as running again (status 1), as the download list does.
     */
    @Override
    public void onRefreshData(int status, List<CloudFileTransEntity> entities) {
        // Only REFRESH_ITEM is handled; other statuses with a list are ignored.
        if (CloudDiskUtil.checkActivityIsAlive(getActivity()) && CloudTransferManager.REFRESH_ITEM == status) {
            mAdapter.updateStatusById(entities, 1);
        }
    }

    /**
     * Same single 2-second retry as the status-only overload, but the retried onRefreshDataInner
     * then runs on the disk I/O thread.
     */
    @Override
    public void onRefreshData(int status, CloudFileTransEntity entity) {
        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            LogUtil2.debug(TAG, "activity is not alive");
            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        LogUtil2.debug(TAG, "activity sleep 2s");
                        onRefreshDataInner(status, entity);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            onRefreshDataInner(status, entity);
        }
    }

    /**
     * Statuses other than these three do nothing here.
     */
    private void refreshData(final int status) {
        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            return;
        }
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (CloudTransferManager.REFRESH_ALL == status) {
                    // 同步完成，在主线重新加载云端列表
                    LogUtil2.debug(TAG, "load finish refresh data");
                    loadUpData();
                } else if (CloudTransferManager.SPACE_NOT_ENOUGH == status) {
                    setSpaceTipsVisibility(true);
                } else if (CloudTransferManager.SPACE_IS_ENOUGH == status) {
                    setSpaceTipsVisibility(false);
                }
            }
        });
    }

    /**
     * Applies one entity update from CloudTransferManager. During a full reload the update is
     * queued; otherwise it is matched by get_id against mDataLoading, and ids not found there are
     * ignored.
     */
    public void onRefreshDataInner(int status, CloudFileTransEntity entity) {
        if (mDirtyMgr.isRefreshingAll()) {
            mDirtyMgr.addDirtyData(entity, status);
            return;
        }

        // With no unfinished entries every status is dropped, including SPACE_NOT_ENOUGH, so the
        // space tip is not shown from this path.
        if (com.android.ex.chips.util.CloudUtils.isEmpty(mDataLoading)) {
            return;
        }

        // A finished upload moves from the unfinished list to the head of the finished list,
        // keeping its selection state, in line with the newest-first order of a full load.
        if (CloudTransferManager.REFRESH_CHANGE_POSITION == status) {
            for (CloudFileTransEntity file : mDataLoading) {
                if (file.get_id() == entity.get_id()) {
                    entity.setIsChoose(file.getIsChoose());
                    entity.setChooseType(file.getChooseType());
                    mDataLoading.remove(file);
                    mDataLoaded.add(0, entity);
                    break;
                }
            }
            // The adapter is refreshed even when no matching id was found.
            mAdapter.refreshData(mDataLoading, mDataLoaded, 3, mIsChoose);
        } else if (CloudTransferManager.REFRESH_SAVE_SRC_FAIL == status) {
            // The save-source failure and other-error cases clear applyId on the replacement,
            // while the MD5 and space cases keep the applyId that came with the entity.
            for (int i = 0; i < mDataLoading.size(); i++) {
                if (mDataLoading.get(i).get_id() == entity.get_id()) {
                    // Like 700, 200 and 800, this replacement carries over the selection flags.
                    entity.setApplyId(null);
                    entity.setIsChoose(mDataLoading.get(i).getIsChoose());
                    entity.setChooseType(mDataLoading.get(i).getChooseType());
                    mDataLoading.set(i, entity);
                    mAdapter.updateItemDate(entity);
                    return;
                }
            }
        } else if (CloudTransferManager.REFRESH_MD5_ITEM == status) {
            for (int i = 0; i < mDataLoading.size(); i++) {
                if (mDataLoading.get(i).get_id() == entity.get_id()) {
                    entity.setIsChoose(mDataLoading.get(i).getIsChoose());
                    entity.setChooseType(mDataLoading.get(i).getChooseType());
                    mDataLoading.set(i, entity);
                    mAdapter.updateItemDate(entity);
                    return;
                }
            }
        } else if (CloudTransferManager.SPACE_NOT_ENOUGH == status) {
            // The tip is shown even when the id is not in the list.
            setSpaceTipsVisibility(true);

            for (int i = 0; i < mDataLoading.size(); i++) {
                if (mDataLoading.get(i).get_id() == entity.get_id()) {
                    entity.setIsChoose(mDataLoading.get(i).getIsChoose());
                    entity.setChooseType(mDataLoading.get(i).getChooseType());
                    mDataLoading.set(i, entity);
                    mAdapter.updateItemDate(entity);
                    return;
                }
            }
        } else if (CloudTransferManager.REFRESH_OTHER_ERROR == status) {
            LogHelper.logIntValue("status=", status, TAG);
            for (int i = 0; i < mDataLoading.size(); i++) {
                if (mDataLoading.get(i).get_id() == entity.get_id()) {
                    entity.setApplyId(null);
                    entity.setIsChoose(mDataLoading.get(i).getIsChoose());
                    entity.setChooseType(mDataLoading.get(i).getChooseType());
                    mDataLoading.set(i, entity);
                    mAdapter.updateItemDate(entity);
                    return;
                }
            }
        } else if (CloudTransferManager.REFRESH_APPLY == status) {
            // Only the applyId is copied onto the stored entity, and a matching entry hides the
            // space tip.
            for (int i = 0; i < mDataLoading.size(); i++) {
                if (mDataLoading.get(i).get_id() == entity.get_id()) {
                    mDataLoading.get(i).setApplyId(entity.getApplyId());
                    setSpaceTipsVisibility(false);
                    return;
                }
            }
        }
    }

    /**
     * When the activity is not alive, the progress is retried once after 500 ms on the disk I/O
     * thread, and upLoadProgress drops it if the activity is still gone.
     */
    @Override
    public void onUploadProgress(final StreamSyncFileParams streamSyncFileParams, final double progress) {
        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            LogUtil2.debug(TAG, "onUploadProgress " + " activity is not alive");
            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        upLoadProgress(streamSyncFileParams, progress);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            upLoadProgress(streamSyncFileParams, progress);
        }
    }

    private void upLoadProgress(StreamSyncFileParams streamSyncFileParams, double progress) {
        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            LogUtil2.debug(TAG, "upLoadProgress activity is not alive");
            return;
        }

        if (mDataLoading != null && mDataLoading.size() > 0) {
            LogUtil2.debug(TAG, "onUploadProgress = " + progress);
            mAdapter.updatePercentage(streamSyncFileParams.getLocalPath(), streamSyncFileParams.getFileId(),
                    progress, 2);

            // The first unfinished entry with this local path and no MD5 yet is refreshed from the
            // database; once a non-empty MD5 has been copied, later progress skips the lookup.
            for (CloudFileTransEntity file : mDataLoading) {
                if (TextUtils.equals(streamSyncFileParams.getLocalPath(), file.getLocalPath())
                        && TextUtils.isEmpty(file.getMd5())) {
                    CloudFileTransEntity file2 = CloudDiskTransferManagerDbHelper.getInstance()
                            .getEntityById(String.valueOf(file.get_id()));
                    if (file2 == null) {
                        // A missing record ends the method without touching the adapter.
                        return;
                    }
                    file.setMd5(file2.getMd5());
                    // The row is rebound from the fresh database copy with speed 0KB/s; the
                    // in-memory entry only receives the MD5.
                    file2.setNetSpeed("0KB/s");
                    mAdapter.updateItemDate(file2);
                    break;
                }
            }
        }
    }

    @Override
    public void onDownLoadProgress(StreamSyncFileParams streamSyncFileParams, double progress) {
    }

    /**
     * Builds a fresh mobile data dialog; confirming grants temporary mobile data use and replays
     * the held-back action, 1 for the saved single row and any other value for the saved bulk
     * view. Declining does nothing.
     */
    private void ensureGprsUseDialog(final int status) {
        CloudDiskDialogHelper.dismissAlertDialog(mGprsUseDialog);
        mGprsUseDialog = CloudDiskDialogHelper.createDialogMobilePermission(getActivity(),
            new CloudDiskDialogHelper.MobilePermissionDialogListener() {
                @Override
                public void onClickListener(boolean sure, boolean cancel) {
                    if (sure) {
                        CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(
                                AppComponentImpl.getInstance().getContext(), true);
                        LogUtil2.debug(TAG, "isEnableTempUploadUseGprsTransfer ="
                                + CloudDiskPreUtil.isEnableTempUploadUseGprsTransfer(getActivity()));
                        if (status == 1) {
                            if (mLoadView != null) {
                                buttonItemClick(mLoadView, mPosition, mEntity);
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

    /**
     * Row and bulk button handler; it needs a connected network, showing a toast otherwise, and
     * limitClick() returning true.
     */
    @Override
    public void onItemButClick(final View view, final int position, final CloudFileTransEntity enty) {
        if (false == com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(AppComponentImpl.getInstance().getContext())) {
            ToastUtils.showToast(getActivity(), ResourceUtil.getString(R.string.clouddisk_no_network));
            return;
        }
        if (false == limitClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.management_but:
                final NearInstallLoadProgress loadView = (NearInstallLoadProgress) view;
                LogUtil2.debug(TAG, "loadView state" + loadView.getState());
                // The entry's status picks the action: 3, 4 and 6 resume through buttonItemClick,
                // 0 and 2 mark the row PAUSE, and any other value does nothing.
                switch (enty.getTransferStatus()) {
                    case 3:
                    case 4:
                    case 6: {
                        // The row is saved before the check so the dialog's confirm button can
                        // replay it.
                        mLoadView = loadView;
                        mPosition = position;
                        mEntity = enty;
                        LogUtil2.debug(TAG, "isEnableTempUpload=" + CloudDiskPreUtil
                                .isEnableTempUploadUseGprsTransfer(getActivity()));
                        // Mobile data is used without asking only if the setting or the temporary
                        // permission allows it; off mobile data, or with either flag set, the row
                        // resumes directly.
                        if (com.android.ex.chips.util.CloudUtils.isMobileDataNetwork(getActivity())
                                && !CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()
                                && !CloudDiskPreUtil.isEnableTempUploadUseGprsTransfer(getActivity())) {
                            ensureGprsUseDialog(1);
                            CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
                        } else {
                            buttonItemClick(loadView, position, enty);
                        }
                        break;
                    }
                    case 0: {
                        // The database write runs on the disk I/O thread and only the row status
                        // changes on the main thread; no cancel is posted for this status.
                        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                            @Override
                            public void run() {
                                CloudDiskTransferManagerDbHelper.getInstance().updateStatusByID(
                                        String.valueOf(enty.get_id()),
                                        null, 3, 0, null);
                                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.updateStatus(position, TransferStatusType.PAUSE);
                                    }
                                });
                            }
                        });
                        break;
                    }
                    case 2: {
                        // The database is updated and the entry's applyId released first; then on
                        // the main thread the sync is cancelled and beginUpload lets the queue
                        // continue.
                        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                            @Override
                            public void run() {
                                CloudDiskTransferManagerDbHelper.getInstance().updateStatusByID(
                                        String.valueOf(enty.get_id()), null, 3,
                                        0, null);
                                for (int i = 0; i < mDataLoading.size(); i++) {
                                    if (mDataLoading.get(i).get_id() == enty.get_id()) {
                                        String applyId = mDataLoading.get(i).getApplyId();
                                        mDataLoading.get(i).setApplyId(null);
                                        CloudDiskManager.getInstance().freeSpace(applyId);
                                        break;
                                    }
                                }
                                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CloudSyncFilesManager.getInstance().postCancelFiles(
                                            null, CloudTransferManager.getInstance().streamSyncFileParamsList(enty),
                                                false);
                                        // The row is marked PAUSE only if the entry is still in
                                        // mDataLoading, since a delete or position change can
                                        // remove it meanwhile.
                                        for (int i = 0; i < mDataLoading.size(); i++) {
                                            if (mDataLoading.get(i).get_id() == enty.get_id()) {
                                                mAdapter.updateStatus(position, TransferStatusType.PAUSE);
                                                break;
                                            }
                                        }
                                        CloudTransferManager.getInstance().beginUpload();
                                    }
                                });
                            }
                        });
                        break;
                    }
                }
                break;
            case R.id.all_management_rl:
                // Saved so a confirm in the mobile data dialog can replay the bulk action with
                // code 2.
                mPauseAndContinueView = view;
                if (com.android.ex.chips.util.CloudUtils.isMobileDataNetwork(getActivity())
                        && !CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()
                        && !CloudDiskPreUtil.isEnableTempUploadUseGprsTransfer(getActivity())) {
                    ensureGprsUseDialog(2);
                    CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
                } else {
                    managementAllPauseContinue(mPauseAndContinueView);
                }
                break;
        }
    }

    /**
     * Runs on the disk I/O thread and is synchronized on the fragment, so concurrent resumes write
     * to the database one at a time; the row then shows WAIT_LOAD and beginUpload runs on the main
     * thread.
     */
    private synchronized void buttonItemClickInner(final NearInstallLoadProgress loadView, final int position,
            CloudFileTransEntity enty) {
        CloudDiskTransferManagerDbHelper.getInstance()
          .updateTranferStatusBy_ID(String.valueOf(0), enty.get_id(), null);
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateStatus(position, TransferStatusType.WAIT_LOAD);
                CloudTransferManager.getInstance().beginUpload();
            }
        });
    }

    /**
     * Moves the resume work off the calling thread onto the disk I/O executor.
     */
    private void buttonItemClick(final NearInstallLoadProgress loadView, final int position,
            CloudFileTransEntity enty) {
        final CloudFileTransEntity finalEntity = enty;
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                buttonItemClickInner(loadView, position, finalEntity);
            }
        });
    }

    /**
     * Posts to the main thread, so background callbacks such as a retried onRefreshDataInner can
     * call it.
     */
    private void setSpaceTipsVisibility(final boolean isSpaceFull) {
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                mSpaceRelative.setVisibility(isSpaceFull ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Factory that passes the new fragment and its bundle to BaseFragment.newInstance.
     */
    @NonNull
    public static UpManageFragment newInstance(Bundle bundle) {
        UpManageFragment fragment = new UpManageFragment();
        BaseFragment.newInstance(fragment, bundle);
        return fragment;
    }
}
