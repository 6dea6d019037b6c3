/*
 * Shows one cloud-disk directory as a list, with drill-down navigation, multi-select editing, and
 * actions to create folders, rename, delete, move, download and start uploads. A
 * FileBrowserBackStacks holds the directory path and the RecyclerView for the current level, and
 * mFileBlockItems mirrors the items shown there. Lists load through refreshList, which picks a
 * local-database loader or a network loader from the low bits of a load type; the local loader can
 * chain into a network load. Server operations run on the disk IO executor and post their
 * responses as Messages to DealHandler, which updates dialogs, edit mode and the list. EventBus
 * events, registered in doInitView and unregistered in onDestroy, drive the transfer badge, list
 * reloads and low-storage warnings.
 */
package com.nearme.clouddisk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import com.coloros.cloud.R;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.push.PushMessage;
import com.coloros.cloud.status.DeviceStatusListener;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.ToastUtils;
import com.coloros.cloud.util.WeakHandler;
import com.coloros.cloud.util.WeakRunnable;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.internal.widget.popupwindow.PopupItem;
import com.heytap.nearx.uikit.widget.NearBottomNavigationView;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.heytap.nearx.uikit.widget.NearHintRedDot;
import com.heytap.nearx.uikit.widget.NearToolbar;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.NearListPopupWindow;
import com.nearme.clouddisk.activity.CloudDiskRestoreActivity;
import com.nearme.clouddisk.activity.CloudDiskSettingActivity;
import com.nearme.clouddisk.activity.UpDownFileManageActivity;
import com.nearme.clouddisk.activity.cache.FileBrowserBackStacks;
import com.nearme.clouddisk.contract.callback.INetCallBack;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.data.bean.DownloadFailedNotify;
import com.nearme.clouddisk.data.bean.RestoreNotify;
import com.nearme.clouddisk.data.bean.TransferNumUpdateEntity;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.response.BaseResp;
import com.nearme.clouddisk.data.bean.response.CreateDirResp;
import com.nearme.clouddisk.data.bean.response.DeleteFileDirResp;
import com.nearme.clouddisk.data.bean.response.MoveFileDirResp;
import com.nearme.clouddisk.data.bean.response.PullDiskListResp;
import com.nearme.clouddisk.data.bean.response.RenameFileDirResp;
import com.nearme.clouddisk.db.CloudDiskOriginDbHelper;
import com.nearme.clouddisk.manager.common.BlockItemGenerateManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.common.MD5CheckFileManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskLocalDataHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.template.fragment.BaseFragment;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.template.recyclerview.item.FileBlockItem;
import com.nearme.clouddisk.util.CdAccountUtils;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskIntentHelper;
import com.nearme.clouddisk.util.CloudDiskNotificationHelper;
import com.nearme.clouddisk.util.CloudDiskPathHelper;
import com.nearme.clouddisk.util.CloudDiskPreUtil;
import com.nearme.clouddisk.util.CloudDiskTextUtil;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.CloudDiskWebHelper;
import com.nearme.clouddisk.util.ColorosBarUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.nearme.clouddisk.util.SupportDialogCreator;
import com.nearme.clouddisk.widget.FileManagerNavView;
import com.nearme.clouddisk.widget.prompt.AbsPromptView;
import com.nearme.clouddisk.widget.prompt.HomePromptView;
import com.nearme.clouddisk.widget.refresh.IRefreshCallBack;
import com.nearme.clouddisk.widget.refresh.SwipeRefreshLayout;

import common.util.file.name.ExtensionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Exposes the selection set and the edit flag through MultiEditModeDao and HomePageDao, and
 * receives item clicks, long clicks, pull-to-refresh and network changes through the other
 * interfaces.
 */
public class CloudDiskListFragment extends BaseFragment implements MultiEditModeDao<String>,
        BaseRvAdapter.OnItemClickListener, BaseRvAdapter.OnItemLongClickListener, IRefreshCallBack,
        DeviceStatusListener, HomePromptView.HomePageDao {
    private static final String TAG = "CloudDiskListFragment";

    /**
     * 网络请求对应相同页面的时间间隔
     */
    private static final int NETWORK_FREQUENCY = 500;

    /**
     * Message codes for DealHandler. The create, rename, delete and move codes carry a BaseResp in
     * obj, the rename-dialog code carries a CloudFileEntity, the download code carries a Bundle,
     * and the duplicate and refresh codes carry nothing.
     */
    private static final int MSG_DEAL_CREATE_DIR = 0;
    private static final int MSG_DEAL_RENAME_FILE_DIR = 1;
    private static final int MSG_DEAL_RENAME_DUPLICATE = 2;
    private static final int MSG_DEAL_DELETE_FILE_DIR = 3;
    private static final int MSG_DEAL_MOVE_FILE_DIR = 4;
    private static final int MSG_SHOW_RENAME_FILE_DIR_DIALOG = 5;
    private static final int MSG_SHOW_DOWNLOAD_RESULT = 6;
    private static final int MSG_REFRESH_LIST = 7;

    /**
     * 多选模式
     */
    private boolean mIsEditMode = false;

    /** 网络接口刷新频率过快 */
    private boolean mIsNetworkTooFrequent = false;

    /**
     * 刷新View
     */
    private SwipeRefreshLayout mRefreshView;

    /**
     * RecyclerView工具类， 进行RV的销毁等
     */
    private FileBrowserBackStacks<CloudFileEntity> mBrowserBackStacks;

    /**
     * Items of the directory now on screen. It is replaced in place through swapFileBlockItems and
     * handed to the adapter with swapData, so positions from click callbacks index into this list.
     */
    private final List<BaseBlockItem> mFileBlockItems = new ArrayList<>();

    private ViewGroup mBarNormalView;
    private ViewGroup mBarEditView;
    private TextView mSelectedTitleView;
    /**
     * 标题
     */
    private TextView mTitle;
    private TextView mSelectView;
    private int mSingleItemMargin;

    private ImageView mIvMore;

    /**
     * 底部菜单
     */
    private NearBottomNavigationView mNavigationView;
    private NearBottomNavigationView mNavigationViewEdit;

    /**
     * 导航条
     */
    private FileManagerNavView mNavBar;

    private NearAlertDialog mFunBoardDialog;

    private NearAlertDialog mCreateDirDialog;
    private DealHandler mDealHandler;
    /**
     * 重命名
     */
    private NearAlertDialog mRenameDialog;
    private NearAlertDialog mDeleteDialog;

    private NearAlertDialog mDownloadNoticeDialog;

    private FrameLayout mTransferView;

    /**
     * Ids of the entries selected in edit mode. exitEditMode clears it, so any action that still
     * needs the selection after leaving edit mode copies it first.
     */
    private final HashSet<String> mSelectedItems = new HashSet<>();
    /**
     * Ids and parent directory for the next download. They are filled before createDownloadTask
     * runs or before a file is opened, and addDownloadTask reads them later on the IO thread.
     */
    private final List<String> mWaitDownloadIds = new ArrayList<>();
    /** 待下载的文件父目录ID */
    private String mWaitDownloadDirId;

    /**
     * Set in doInitView; onDestroy reports the elapsed milliseconds since then.
     */
    private long mPageInTime;
    /** 流量提示语句 */
    private NearAlertDialog mGprsUseDialog;
    /** 存储空间不足提示 */
    private NearAlertDialog mLowStorageDialog;
    /**
     * Bundle keys shared by postDownloadMsg, which writes them, and the MSG_SHOW_DOWNLOAD_RESULT
     * branch of DealHandler, which reads them.
     */
    private static final String KEY_ADD_DOWNLOAD_TASK_RESULT = "add_download_task_result";
    private static final String KEY_ADD_DOWNLOAD_TASK_ERROR_MSG = "add_download_task_error_msg";
    private static final String KEY_ADD_DOWNLOAD_TASK_COUNTS = "add_download_task_counts";

    private NearCheckBox mChooseView;
    private NearListPopupWindow mMorePopMenu;
    private List<PopupItem> mItemList;
    private NearHintRedDot mHintRedDot;

    /**
     * Jumps straight to a directory picked in the path bar, then reuses the same
     * restore-and-reload steps as going back one level.
     */
    private final FileManagerNavView.NavBarClickListener mNavBarClickListener = new FileManagerNavView.NavBarClickListener() {
        // Pops the stack until the top entry has the clicked id or the stack is empty. With path
        // root, A, B and a click on root, B and then A are popped. The cached rows are restored,
        // and then refreshList(65536) reloads from the local store, because 0x10000 has no bits in
        // the low 16.
        @Override
        public void navBarClick(String id) {
            // 点击哪返回哪
            while (mBrowserBackStacks.size() > 0 && !TextUtils.equals(mBrowserBackStacks.getCurrentEntity().getId(), id)) {
                mBrowserBackStacks.pressBack();
            }
            // 复用相同的后退逻辑
            recoveryData();
            // 退出编辑模式显示底部导航条
            exitEditMode();
            // 隐藏promptView
            hidePromptView();
            // 刷新导航条
            refreshNavBar();
            // 刷新列表
            refreshList(65536);
        }
    };

    /**
     * Work that needs the fragment and the dialog's input field, run off the main thread by
     * CloudDiskHomeRunnable.
     */
    public interface RunIOCallBack {
        void run(CloudDiskListFragment fragment, EditText text);
    }

    /**
     * Holds the fragment through WeakRunnable and passes the fragment it is given, together with
     * the stored EditText, to the callback.
     */
    private static class CloudDiskHomeRunnable extends WeakRunnable<CloudDiskListFragment> {
        RunIOCallBack mCallBack;
        EditText mEditText;

        public CloudDiskHomeRunnable(CloudDiskListFragment homeFragment,
                                     RunIOCallBack callBack, EditText editText) {
            super(homeFragment);
            mCallBack = callBack;
            mEditText = editText;
        }

        @Override
        public void run(@NonNull final CloudDiskListFragment homeFragment) {
            mCallBack.run(homeFragment, mEditText);
        }
    }

    /**
     * 主页操作处理Handler
     */
    private static class DealHandler extends WeakHandler<CloudDiskListFragment> {

        public DealHandler(final CloudDiskListFragment homeFragment) {
            super(homeFragment);
        }

        /**
         * Applies background results on the handler's thread. Nothing is done when
         * CloudDiskUtil.checkActivityIsAlive rejects the activity, so responses that arrive after
         * the screen is gone are dropped.
         */
        @Override
        protected void handleMessage(final Message msg, @NonNull final CloudDiskListFragment fragment) {
            if (fragment == null) {
                return;
            }
            final FragmentActivity activity = fragment.getActivity();
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            BaseResp resp;
            switch (msg.what) {
                // On success the list reloads locally (65536 & 0xFFFF is 0, so refreshList picks
                // the local loader) and the create dialog closes. On failure the dialog stays open
                // with an error toast, so the user can fix the name.
                case MSG_DEAL_CREATE_DIR :
                    // 创建成功后刷新列表
                    resp = (BaseResp) msg.obj;
                    if (resp.isRealSuccess()) {
                        fragment.refreshList(65536);
                        // 隐藏对话框
                        CloudDiskDialogHelper.dismissAlertDialog(fragment.mCreateDirDialog);
                    } else {
                        resp.showErrMsgToastIfNeed(activity);
                    }
                    break;
                // Same pattern as create, except that success also leaves edit mode, which clears
                // the single selected id the rename used.
                case MSG_DEAL_RENAME_FILE_DIR :
                    resp = (BaseResp) msg.obj;
                    if (resp.isRealSuccess()) {
                        fragment.exitEditMode();
                        fragment.refreshList(65536);
                        // 隐藏对话框
                        CloudDiskDialogHelper.dismissAlertDialog(fragment.mRenameDialog);
                    } else {
                        resp.showErrMsgToastIfNeed(activity);
                    }
                    break;
                // RenameRunnable sends this when the new full name equals the old one, so the
                // dialog closes with no server call and no reload.
                case MSG_DEAL_RENAME_DUPLICATE :
                    // 说明一致直接隐藏对话框即可
                    fragment.exitEditMode();
                    CloudDiskDialogHelper.dismissAlertDialog(fragment.mRenameDialog);
                    break;
                // The loading dialog from the delete confirmation is hidden whatever the result.
                // Edit mode was already left before the request started, so only the list and the
                // dialog change here.
                case MSG_DEAL_DELETE_FILE_DIR :
                    fragment.hideLoadingDialog();
                    resp = (BaseResp) msg.obj;
                    if (resp.isRealSuccess()) {
                        fragment.refreshList(65536);
                        // 隐藏对话框
                        CloudDiskDialogHelper.dismissAlertDialog(fragment.mDeleteDialog);
                    } else {
                        resp.showErrMsgToastIfNeed(activity);
                    }
                    break;
                // The move request was started from onActivityResult, which had already left edit
                // mode. Success reloads the local list, and failure only shows the server message.
                case MSG_DEAL_MOVE_FILE_DIR :
                    fragment.hideLoadingDialog();
                    resp = (BaseResp) msg.obj;
                    if (resp.isRealSuccess()) {
                        fragment.refreshList(65536);
                    } else {
                        resp.showErrMsgToastIfNeed(activity);
                    }
                    break;
                // ensureRenameDialog builds a new dialog for every rename, so its positive
                // listener knows whether a directory or a file is being renamed.
                case MSG_SHOW_RENAME_FILE_DIR_DIALOG :
                    final CloudFileEntity entity = (CloudFileEntity) msg.obj;

                    // 加载重命名dialog
                    fragment.ensureRenameDialog(entity.isDir());
                    fragment.mRenameDialog.setTitle(entity.isDir() ? ResourceUtil
                            .getString(R.string.cd_rename_dir) : ResourceUtil
                            .getString(R.string.cd_rename_file));
                    final EditText view = (EditText) fragment.mRenameDialog.findViewById(R.id.edit);
                    view.setHint(entity.isDir() ? R.string.cd_input_dir_name
                            : R.string.cd_input_file_name);
                    final String content;
                    // Directories show their full title. Files show the title without its
                    // extension, and a second extension is stripped if the rest still has one.
                    // RenameRunnable appends the same suffix back, so the user only edits the base
                    // name.
                    if (entity.isDir()) {
                        content = entity.getTitle();
                        view.setText(content);
                    } else {
                        // 去掉文件类型
                        String fileNameWithoutEx = ExtensionHelper.getNameWithoutExtension(entity.getTitle());
                        if (fileNameWithoutEx != null) {
                            final int indexOfEx = ExtensionHelper.indexOfExtension(fileNameWithoutEx);
                            if (indexOfEx != -1) {
                                fileNameWithoutEx = fileNameWithoutEx.substring(0, indexOfEx);
                            }
                        }
                        content = fileNameWithoutEx;
                        view.setText(content);
                    }
                    // 显示对话框
                    CloudDiskDialogHelper.showAlertDialog(fragment.mRenameDialog, false, null);
                    break;
                // Edit mode is left whether the tasks were added or not, so the selection used for
                // the download is gone by the time the toast appears.
                case MSG_SHOW_DOWNLOAD_RESULT :
                    fragment.hideLoadingDialog();
                    // 无论成功还是失败，都退出编辑模式
                    fragment.exitEditMode();
                    final Bundle bundle = msg.getData();
                    if (null != bundle) {
                        final int counts = bundle.getInt(KEY_ADD_DOWNLOAD_TASK_COUNTS);
                        final boolean isQuerySuc = bundle.getBoolean(KEY_ADD_DOWNLOAD_TASK_RESULT);
                        // Only a successful add starts the transfer queue. The toast count is the
                        // number the transfer manager reported as added, and is passed both as the
                        // plural selector and as the format argument.
                        if (isQuerySuc) {
                            // 添加成功后启动任务
                            CloudTransferManager.getInstance().beginDownload();
                            ToastUtils.showToast(CloudApplication.appContext, ResourceUtil.getQuantityString(R.plurals.cloud_disk_download_task_added, counts, counts));
                        } else {
                            // The only error string with its own toast is "empty dirs". A missing,
                            // empty or other error message falls back to the generic server-error
                            // toast.
                            final String errorMsg = bundle.getString(KEY_ADD_DOWNLOAD_TASK_ERROR_MSG);
                            if (!TextUtils.isEmpty(errorMsg)) {
                                switch (errorMsg) {
                                    case "empty dirs":
                                        ToastUtils.showToastById(CloudApplication.appContext, R.string.cd_empty_dir_error);
                                        break;
                                    default:
                                        ToastUtils.showToastById(CloudApplication.appContext, R.string.cd_server_error);
                                }
                            } else {
                                ToastUtils.showToastById(CloudApplication.appContext, R.string.cd_server_error);
                            }
                        }

                    }
                    break;
                // Throttles network reloads for each page. If CloudDiskSettingManager allows a
                // request for the current page, the time is recorded and a type 1 network load
                // starts. Otherwise the message is queued again for the remaining time.
                case MSG_REFRESH_LIST :
                    LogUtil2.debug(TAG, "MSG_REFRESH_LIST received");
                    if (CloudDiskSettingManager.getInstance().isPageEnableRequestNet(fragment.getCurrentPageId())) {
                        // 保存当前页面的网络请求时间
                        CloudDiskSettingManager.getInstance().setPageRequestNetTime(fragment.getCurrentPageId(),
                                System.currentTimeMillis());

                        // 网络重新请求
                        new NetRefreshListLoader(fragment, 1).executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), fragment
                                .getCurrentPageId());
                    } else {
                        // 还不能请求网络，等到剩余时间后再刷新
                        long remainTime = CloudDiskSettingManager.getInstance().getPageEnableRemainTime(fragment.getCurrentPageId());
                        LogUtil2.debug(TAG, "refresh remain time = " + remainTime);
                        // Removing the pending copy before re-sending keeps at most one delayed
                        // refresh in the queue.
                        removeMessages(MSG_REFRESH_LIST);
                        sendEmptyMessageDelayed(MSG_REFRESH_LIST, remainTime);
                    }
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * When the device is on mobile data and transfer over mobile data is not enabled, the
     * permission dialog decides instead, and its OK path calls addDownloadTask. Otherwise the
     * download starts at once using the ids already stored in mWaitDownloadIds.
     */
    private void createDownloadTask() {
        // 检查是否使用移动网络
        if (CloudUtils.isMobileDataNetwork(getActivity()) && !CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()) {
            // 显示GPRS提示框
            ensureGprsUseDialog();
            CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
        } else {
            addDownloadTask();
            getActivity();
            com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_download", "cloud_drive");
        }
    }

    /**
     * Syncs the path bar and title with the top of the back stack. The divider shows only when the
     * stack holds at most one entry, which is the root.
     */
    private void refreshNavBar() {
        final CloudFileEntity navigate = mBrowserBackStacks.getCurrentEntity();
        if (navigate != null) {
            // 设置导航条内容直接进行更新
            mNavBar.enter(navigate.getId(), navigate.getTitle());
            // 更新标题
            mTitle.setText(navigate.getTitle());
        }
        // 主页以下隐藏, 主页有横线
        chargeDivider(mBrowserBackStacks.size() <= 1);
    }

    /**
     * The path bar is made visible on every call. The divider is toggled only when the host
     * activity is a CloudBaseActivity.
     */
    private void chargeDivider(final boolean isShow) {
        mNavBar.setVisibility(View.VISIBLE);
        final FragmentActivity activity = getActivity();
        if (activity instanceof CloudBaseActivity) {
            if (isShow) {
                ((CloudBaseActivity) activity).showDivider();
            } else {
                ((CloudBaseActivity) activity).hideDivider();
            }
        }
    }

    /**
     * Pushes the directory, shows the loading view and starts a local load of type 131072.
     * LocalRefreshListLoader then also fetches from the network when the page's throttle allows
     * it. The path-bar update runs 500 ms later on the main thread.
     */
    private void enterNavigateList(final CloudFileEntity navigate) {
        // 添加入栈操作
        mBrowserBackStacks.enter(navigate, false);

        // 延迟的刷新
        CloudDiskExecutorHelper.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                refreshNavBar();
            }
        }, 500L);

        // 进入的时候显示正在加载
        showLoadingView();

        // 加载页面数据
        refreshList(131072);

        // 重置下刷新的状态
        mRefreshView.resetToOriginState();
    }

    /**
     * Returns false when the stack cannot go back any further, and onBackPressed then reports that
     * nothing is left to go back to. Otherwise the previous level's cached rows are shown again
     * and reloaded from the local store.
     */
    private boolean quitNavigateList() {
        // 没有更多的路径则, 直接退出界面, 如果还有页面可以退出, 则刷新为原状态
        if (!mBrowserBackStacks.pressBack()) {
            return false;
        }
        // 恢复当前页面的列表数据
        recoveryData();
        // 隐藏promptView
        hidePromptView();
        // 退一级回来更新文件夹即可
        refreshNavBar();

        // 加载页面数据, 此时已经转向了另外的页面, 所以直接加载当前页面
        refreshList(65536);

        // 重置下刷新的状态
        mRefreshView.resetToOriginState();
        return true;
    }

    /**
     * 当后退时, 直接进行list的复用, recyclerview直接复用即可
     */
    private void recoveryData() {
        // Copies the items held by the current RecyclerView's adapter into mFileBlockItems, so
        // click positions match the rows already drawn. Nothing changes when there is no current
        // RecyclerView or its adapter is not a BaseRvAdapter.
        final RecyclerView currentRv = mBrowserBackStacks.getCurrentRv();
        if (currentRv == null) {
            return;
        }
        final RecyclerView.Adapter adapter = currentRv.getAdapter();
        if (adapter instanceof BaseRvAdapter) {
            swapFileBlockItems(((BaseRvAdapter) adapter).getItems());
        }
    }

    /**
     * Enters edit mode with nothing selected. The position -1 makes dealSelectedPos skip the
     * toggle and only update the menu state.
     */
    private void startEditMode() {
        startEditMode(-1);
    }

    /**
     * Switches the action bar and the bottom menu into edit mode and turns off pull-to-refresh.
     * The pressed row is then toggled into the selection.
     */
    private void startEditMode(final int pos) {
        if (mIsEditMode) {
            return;
        }
        mIsEditMode = true;

        // 设置actionBar状态
        switchActionBarMode(mIsEditMode);

        // 手势不能进行刷新
        mRefreshView.resetToOriginState();
        // resetToOriginState runs first so any refresh in progress is cancelled before the gesture
        // is turned off.
        mRefreshView.setEnableRefresh(false);

        // 设置底部状态为编辑状态
        dealBottomMenu(true);

        // Forces a full adapter notify, not a single-item change, so every row redraws in its
        // edit-mode look.
        dealSelectedPos(pos, true);
    }

    /**
     * Returns the live set, not a copy. RenameRunnable reads it from the IO thread, and the move
     * action copies it before leaving edit mode.
     */
    @Override
    public HashSet<String> getSelectedMap() {
        return mSelectedItems;
    }

    @Override
    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Compares with "-1", which is also the id getCurrentPageId returns when the back stack has no
     * current entry.
     */
    @Override
    public boolean isRootPage() {
        return TextUtils.equals(
                getCurrentPageId(), "-1"
        );
    }

    /**
     * Undoes startEditMode: restores the action bar and the bottom menu, turns pull-to-refresh
     * back on and clears the selection.
     */
    private void exitEditMode() {
        // 非编辑模式不进行处理
        if (!mIsEditMode) {
            return;
        }
        // 设置多选模式为false
        mIsEditMode = false;

        switchActionBarMode(mIsEditMode);

        mRefreshView.setEnableRefresh(true);
        // 设置状态为原生状态
        dealBottomMenu(false);
        mSelectedItems.clear();

        // A full notify is needed because every row, not just the selected ones, leaves its
        // edit-mode look.
        final RecyclerView currentRv = mBrowserBackStacks.getCurrentRv();
        if (currentRv != null) {
            final RecyclerView.Adapter adapter = currentRv.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_cloud_disk_list;
    }

    @Override
    protected AbsPromptView createPromptView() {
        return new HomePromptView(getActivity());
    }

    /**
     * The action bar is set up first because switchActionBarMode needs its views. The refresh
     * layout is looked up before the back stacks, which take it as their container.
     */
    @Override
    protected void doInitView(final Bundle savedInstanceState) {
        // 初始化操作栏操作
        initActionBar();
        // 处理内容点击
        mRefreshView = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        // 初始化刷新回调
        mRefreshView.getAdapter().setRefreshCallBack(this);
        // 初始化listView数据
        mBrowserBackStacks = new FileBrowserBackStacks<>(
                getActivity(),
                mRefreshView,
                this);
        // Leaves 80 dp of padding below the last row of each list.
        mBrowserBackStacks.setRvPadding(0, 0, 0, ResourceUtil.dip2px(80.0F));
        // 处理navBar
        mNavBar = (FileManagerNavView) mRootView.findViewById(R.id.nav_bar);
        // 处理底部导航条
        mNavigationView = (NearBottomNavigationView) mRootView.findViewById(R.id.navigation_view);
        mNavigationView.inflateMenu(R.menu.menu_cloud_disk_navigation);
        // Both bottom bars share one listener, which tells the actions apart by menu item id.
        mNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // 处理底部编辑的导航条
        mNavigationViewEdit = (NearBottomNavigationView) mRootView.findViewById(R.id.navigation_view_edit);
        mNavigationViewEdit.inflateMenu(R.menu.menu_cloud_disk_navigation_edit);
        mNavigationViewEdit.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // 设置导航条回调
        mNavBar.setNavBarClickListener(mNavBarClickListener);

        // promptView 设置布局参数
        mPromptView.setParentView(mRefreshView);
        // Only a HomePromptView gets this fragment as its HomePageDao, and createPromptView always
        // creates one.
        if (mPromptView instanceof HomePromptView) {
            final HomePromptView promptView = (HomePromptView) mPromptView;
            promptView.setHomePageDao(this);
        }
        mRootView.findViewById(R.id.btn_about).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.btn_login).setOnClickListener(mOnClickListener);

        //初始化PopMenu
        initPopMenu(false);

        // 页面注册下eventbus
        EventBus.getDefault().register(this);

        // 获取页面进入的时间
        mPageInTime = System.currentTimeMillis();

        getActivity();
        com.coloros.cloud.util.CloudUtils.reportCloudDriveDetail();
    }

    /**
     * Builds a new popup and item list on every call. Content views pass true to add the select
     * entry, while empty and error views pass false, so select is offered only when rows exist.
     */
    private void initPopMenu(boolean isEdit) {
        initItemList(isEdit);
        mMorePopMenu = new NearListPopupWindow(getActivity());
        mMorePopMenu.setOutsideTouchable(true);
        mMorePopMenu.setItems(mItemList);
        mMorePopMenu.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                        mMorePopMenu.dismiss();
                        // The popup is dismissed first. A stale index outside the current item
                        // list is then logged and ignored.
                        if (mItemList == null || index >= mItemList.size()) {
                            LogUtil2.warning(TAG, "out of bound i = " + index);
                            return;
                        }
                        //退出延时问题
                        if (!isAdded()) {
                            // Clicks that arrive after the fragment is detached are dropped, since
                            // getString and starting activities need an attached fragment.
                            return;
                        }
                        // Entries are matched by their title text, so each action's title must
                        // differ from the other two. A disabled entry does nothing.
                        if (mItemList.get(index).isEnabled() && TextUtils.equals(mItemList.get(index).getTitle(), getString(R.string.cd_select))) {
                            startEditMode();
                        } else if (mItemList.get(index).isEnabled() && TextUtils.equals(mItemList.get(index).getTitle(), getString(R.string.cd_restore))) {
                            final Intent intent = new Intent(getActivity(), CloudDiskRestoreActivity.class);
                            CloudDiskIntentHelper.startActivitySafety(CloudDiskListFragment.this, intent);
                            getActivity();
                            com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_recycle_bin", "cloud_drive");
                        } else if (mItemList.get(index).isEnabled() && TextUtils.equals(mItemList.get(index).getTitle(), getString(R.string.cd_setting))) {
                            final Intent intent = new Intent(getActivity(), CloudDiskSettingActivity.class);
                            CloudDiskIntentHelper.startActivitySafety(CloudDiskListFragment.this, intent);
                            getActivity();
                            com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_setting", "cloud_drive");
                        }
                    }
                });
    }

    /**
     * The order is select (edit only), then restore, then settings. The click handler relies on
     * the titles, not on these positions.
     */
    private void initItemList(boolean isEdit) {
        mItemList = new ArrayList<>();
        if (isEdit) {
            mItemList.add(new PopupItem(getActivity().getDrawable(R.drawable.popup_menu_edit_icon), getString(R.string.cd_select), true));
        }
        mItemList.add(new PopupItem(getActivity().getDrawable(R.drawable.popup_menu_recycle_icon), getString(R.string.cd_restore), true));
        mItemList.add(new PopupItem(getActivity().getDrawable(R.drawable.popup_menu_settings_icon), getString(R.string.cd_setting), true));
    }

    /**
     * 添加文件面板的点击响应
     */
    private final View.OnClickListener mOnFunBoardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Every branch ends at the dismiss call after the chain, so the board also closes for
            // the audio upload, which has no dismiss of its own.
            final int id = view.getId();
            if (id == R.id.btn_create_dir) {
                 // 检查无网络状态
                if (!ToastUtils.showIfNoNetwork(getActivity(),
                        R.string.cd_no_network)) {
                    return;
                }

                // Create-folder needs a network up front. The board closes after the name dialog
                // opens, so the two dialogs overlap only briefly.
                ensureCreateDirDialog();
                CloudDiskDialogHelper.showAlertDialog(mCreateDirDialog, true, getString(R.string.cd_create_dir));
                CloudDiskDialogHelper.dismissAlertDialog(mFunBoardDialog);
                getActivity();
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_add_folder", "cloud_drive");
            } else if (id == R.id.btn_upload_image) {
                // The upload pickers get the current navigation list so that chosen files are
                // uploaded into this directory.
                CloudDiskIntentHelper.startActivityForChooseImageFile(
                        CloudDiskListFragment.this, mBrowserBackStacks.getNavigateList());
                CloudDiskDialogHelper.dismissAlertDialog(mFunBoardDialog);
                getActivity();
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_clk_upload_photo", "cloud_drive");
            } else if (id == R.id.btn_upload_doc) {
                // The number passed to the media picker is 2 for documents, 0 for audio and 1 for
                // video.
                CloudDiskIntentHelper.startActivityForChooseMediaFile(
                        CloudDiskListFragment.this,
                        2, mBrowserBackStacks
                                .getNavigateList());
                CloudDiskDialogHelper.dismissAlertDialog(mFunBoardDialog);
                getActivity();
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_clk_upload_doc", "cloud_drive");
            } else if (id == R.id.btn_upload_audio) {
                CloudDiskIntentHelper.startActivityForChooseMediaFile(
                        CloudDiskListFragment.this,
                        0, mBrowserBackStacks
                                .getNavigateList());
                getActivity();
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_clk_upload_audio", "cloud_drive");
            } else if (id == R.id.btn_upload_video) {
                CloudDiskIntentHelper.startActivityForChooseMediaFile(
                        CloudDiskListFragment.this,
                        1, mBrowserBackStacks
                                .getNavigateList());
                CloudDiskDialogHelper.dismissAlertDialog(mFunBoardDialog);
                getActivity();
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_clk_upload_video", "cloud_drive");
            } else if (id == R.id.btn_upload_other) {
                CloudDiskIntentHelper.startActivityForChooseOtherFile(
                        CloudDiskListFragment.this,
                        mBrowserBackStacks.getNavigateList());
                CloudDiskDialogHelper.dismissAlertDialog(mFunBoardDialog);
                getActivity();
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_clk_upload_oth", "cloud_drive");
            }
            CloudDiskDialogHelper.dismissAlertDialog(mFunBoardDialog);
        }
    };

    /**
     * Returns the id of the top back-stack entry, or "-1" when there is none, for example after
     * the login page has cleared the stack.
     */
    private String getCurrentPageId() {
        final CloudFileEntity curEntity = mBrowserBackStacks.getCurrentEntity();
        if (curEntity != null) {
            return curEntity.getId();
        }
        return "-1";
    }

    /**
     * Built once and reused. The confirm handler runs checkAliveAndNetwork and then starts the
     * create request on the disk IO executor.
     */
    private void ensureCreateDirDialog() {
        if (mCreateDirDialog == null) {
            mCreateDirDialog = CloudDiskDialogHelper.createDealDirDialog(
                    getActivity(),
                    ResourceUtil.getString(R.string.cd_create_dir),
                    new CloudDiskDialogHelper.EditDialogPositiveListener() {
                        @Override
                        public void onPositiveClick(final DialogInterface dialogInterface,
                                                    final EditText editText) {
                            // 检查无网络状态
                            if (!checkAliveAndNetwork()) {
                                return;
                            }
                            getActivity();
                            com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_save_folder", "cloud_drive");
                            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(
                                    new CloudDiskHomeRunnable(CloudDiskListFragment.this,
                                            new RunIOCallBack() {
                                                @Override
                                                public void run(final CloudDiskListFragment homeFragment,
                                                                final EditText editText) {
                                                    // 获取当前对应的数据
                                                    final String pageId = getCurrentPageId();
                                                    // The page id is read again on the IO thread, so the
                                                    // folder is created in the directory on screen when
                                                    // the request runs. An empty id is logged and
                                                    // nothing is sent.
                                                    if (TextUtils.isEmpty(pageId)) {
                                                        LogUtil2.error(TAG, "create dir: the currentPageId is empty");
                                                        return;
                                                    }
                                                    // Only leading whitespace is trimmed from the typed
                                                    // name before it is sent.
                                                    final CreateDirResp resp = CloudDiskNetDataHelper.createDir(
                                                            pageId,
                                                            CloudDiskTextUtil.trimStart(editText.getText()
                                                                    .toString()));

                                                    final Message msg = Message.obtain();
                                                    msg.what = MSG_DEAL_CREATE_DIR;
                                                    msg.obj = resp;
                                                    // 发送给handler
                                                    if (mDealHandler != null) {
                                                        // mDealHandler is set to null in onDestroy, so a
                                                        // response that arrives later is dropped instead of
                                                        // being posted.
                                                        mDealHandler.sendMessage(msg);
                                                    }
                                                }
                                            }, editText));
                        }
                    });
        }
    }

    /**
     * Gate for dialog confirmations that start server work. With two taps 200 ms apart, the first
     * passes and sets the flag, and the second is rejected. The flag is cleared 500 ms after the
     * first tap. A dead activity or no network also blocks the action.
     */
    private boolean checkAliveAndNetwork() {
        // 防止异步操作如果该界面消失情况
        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            LogUtil2.debug(TAG, "quit because activity is not alive");
            return false;
        }
        // 检查无网络状态
        if (!ToastUtils.showIfNoNetwork(CloudApplication.appContext, R.string.cd_no_network)) {
            return false;
        }
        // A rejected duplicate tap gives no feedback, so the dialog simply stays as it is.
        if (mIsNetworkTooFrequent) {
            LogUtil2.debug(TAG, "quit because network request too frequent");
            return false;
        }

        // 标记请求过于频繁
        mIsNetworkTooFrequent = true;

        if (mDealHandler != null) {
            mDealHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 间隔结束后允许再次请求
                    mIsNetworkTooFrequent = false;
                }
            }, NETWORK_FREQUENCY);
        }
        return true;
    }

    /**
     * 加载重命名dialog
     */
    private void ensureRenameDialog(final boolean isDir) {
        // Builds a new dialog on each call, so the listener captures the isDir value of this
        // rename. The title set here is overwritten by DealHandler with the directory or file
        // variant.
        mRenameDialog = CloudDiskDialogHelper.createDealDirDialog(
                getActivity(),
                ResourceUtil.getString(R.string.cd_rename_dir),
                new CloudDiskDialogHelper.EditDialogPositiveListener() {

                    @Override
                    public void onPositiveClick(final DialogInterface dialogInterface,
                                                final EditText editView) {
                        // 检查无网络状态
                        if (!checkAliveAndNetwork()) {
                            return;
                        }

                        // 处理真正的重命名
                        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(
                                new RenameRunnable(CloudDiskListFragment.this, editView, isDir));
                    }
                });
    }

    /**
     * 删除dialog
     */
    private void ensureDeleteDialog() {
        // Created once. The confirm handler copies the selection and the page id, leaves edit
        // mode, shows the loading dialog and runs the batch delete on the disk IO executor.
        if (mDeleteDialog == null) {
            mDeleteDialog = SupportDialogCreator
                    .createDeleteAlertDialog(
                            getActivity(),
                            ResourceUtil.getString(R.string.cd_delete_file_notice),
                            ResourceUtil.getString(R.string.cd_delete_items_notice),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    // 检查无网络状态
                                    if (!checkAliveAndNetwork()) {
                                        return;
                                    }
                                    // The copy must be taken before exitEditMode, which clears
                                    // mSelectedItems. Without it the batch delete would get an
                                    // empty list.
                                    final List<String> deleteSelectedIds = new ArrayList<>(
                                            mSelectedItems);
                                    final String currentPageId = getCurrentPageId();
                                    exitEditMode();
                                    showLoadingDialog(false, R.string.cd_delete_load);
                                    CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                                        @Override
                                        public void run() {
                                            final DeleteFileDirResp resp = CloudDiskNetDataHelper.deleteFileDirByBatch(
                                                    currentPageId, deleteSelectedIds);
                                            final Message msg = Message.obtain();
                                            msg.what = MSG_DEAL_DELETE_FILE_DIR;
                                            msg.obj = resp;
                                            if (mDealHandler != null) {
                                                mDealHandler.sendMessage(msg);
                                            }
                                        }
                                    });
                                }
                            });
        }
        // The button text is updated on every show from the current selection: with one item the
        // fixed single-item text, with 3 items the plural string formatted with 3.
        final List<String> itemIdList = new ArrayList<>(mSelectedItems);

        // 修改按钮显示
        final Button btnViewById = mDeleteDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (btnViewById != null) {
            final int itemSize = itemIdList.size();
            btnViewById.setText(
                    itemSize <= 1 ? ResourceUtil.getString(R.string.cd_delete_items_notice) :
                            ResourceUtil.getQuantityString(R.plurals.cloud_disk_delete_items, itemSize, itemSize)
            );
        }
    }

    /**
     * 下载提示dialog
     */
    private void ensureDownloadNoticeDialog() {
        // Shown by MD5CheckFileManager for files that cannot be previewed. Its download button
        // goes through createDownloadTask, which uses the id stored in onItemClick.
        if (mDownloadNoticeDialog == null) {
            final NearAlertDialog.Builder builder = SupportDialogCreator
                    .createCustomDialog(getActivity(),
                            false,
                            null,
                            ResourceUtil.getString(R.string.cd_not_support_preview_title),
                            ResourceUtil.getString(R.string.cd_not_support_preview_msg),
                            ResourceUtil.getString(R.string.cd_download),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    createDownloadTask();
                                }
                            }, ResourceUtil.getString(R.string.cd_cancel), null);

            // Writes the builder's cancelable flag directly, so the dialog can be dismissed with
            // back or an outside tap.
            builder.P.mCancelable = true;
            mDownloadNoticeDialog = builder.create();
        }
    }

    /**
     * 移动网络提示dialog
     */
    private void ensureGprsUseDialog() {
        // Created once. On OK it adds the waiting download and sets a temporary permission to use
        // mobile data; on cancel nothing is queued.
        if (mGprsUseDialog == null) {
            mGprsUseDialog = CloudDiskDialogHelper.createDialogMobilePermission(getActivity(), new CloudDiskDialogHelper.MobilePermissionDialogListener() {
                @Override
                public void onClickListener(final boolean isOk, boolean isPermanentConfirm) {
                    if (isOk) {
                        getActivity();
                        com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_download", "cloud_drive");

                        // 继续下载
                        addDownloadTask();
                        // 允许临时使用流量传输
                        CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(
                                AppComponentImpl.getInstance().getContext(),
                                true);
                    }
                }
            });
        }
    }

    /**
     * 添加文件的功能面板dialog
     */
    private void ensureFunBoardDialog() {
        // Created once. On Android Q and later a simpler layout is used and its document and
        // other-file buttons are hidden.
        if (mFunBoardDialog == null) {
            final Activity activity = getActivity();
            final View custom_view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                custom_view = activity.getLayoutInflater().inflate(R.layout.dialog_cloud_disk_add_board_simple, mRootView, false);
                View view_document = custom_view.findViewById(R.id.btn_upload_doc);
                view_document.setVisibility(View.GONE);

                View view_other = custom_view.findViewById(R.id.btn_upload_other);
                view_other.setVisibility(View.GONE);
            } else {
                custom_view = activity.getLayoutInflater().inflate(R.layout.dialog_cloud_disk_add_board, mRootView, false);
            }
            // Both layouts must contain all six button ids, because each lookup result is
            // dereferenced to set the listener.
            custom_view.findViewById(R.id.btn_create_dir).setOnClickListener(mOnFunBoardClickListener);
            custom_view.findViewById(R.id.btn_upload_image).setOnClickListener(mOnFunBoardClickListener);
            custom_view.findViewById(R.id.btn_upload_doc).setOnClickListener(mOnFunBoardClickListener);
            custom_view.findViewById(R.id.btn_upload_audio).setOnClickListener(mOnFunBoardClickListener);
            custom_view.findViewById(R.id.btn_upload_video).setOnClickListener(mOnFunBoardClickListener);
            custom_view.findViewById(R.id.btn_upload_other).setOnClickListener(mOnFunBoardClickListener);

            final NearAlertDialog.Builder builder = SupportDialogCreator
                    .createCustomDialog(activity,
                            true,
                            custom_view,
                            null, null,
                            null, null,
                            ResourceUtil.getString(R.string.cd_cancel), null);
            builder.setDialogType(3);
            builder.P.mCancelable = true;

            // 设置在底部显示
            builder.setWindowGravity(Gravity.BOTTOM);
            mFunBoardDialog = builder.create();
        }
    }

    /**
     * 处理BototmBar的状态
     * 只能在多选模式切换的时候进行切换
     */
    private void dealBottomMenu(final boolean isEditMode) {
        // Only one of the two bottom bars is visible at a time. The edit bar holds the selection
        // actions, which judgeChooseStatus enables or disables.
        if (isEditMode) {
            mNavigationView.setVisibility(View.GONE);
            mNavigationViewEdit.setVisibility(View.VISIBLE);
        } else {
            mNavigationView.setVisibility(View.VISIBLE);
            mNavigationViewEdit.setVisibility(View.GONE);
        }
    }

    /**
     * 底部菜单点击响应
     */
    private final NearBottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new NearBottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {
            // Returning true, even when the activity is gone, marks the item as handled.
            if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                return true;
            }
            final int menuId = menuItem.getItemId();
            // Add opens the upload board without a network check. Every other action first needs
            // the network check to pass.
            if (menuId == R.id.navigation_add) {
                ensureFunBoardDialog();
                CloudDiskDialogHelper.showAlertDialog(mFunBoardDialog);
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_add", "cloud_drive");
            } else if (ToastUtils.showIfNoNetwork(getActivity(), R.string.cd_no_network)) {
                // The selection and the current directory are stored before createDownloadTask,
                // because addDownloadTask reads these fields later on the IO thread.
                if (menuId == R.id.navigation_download) {
                    mWaitDownloadIds.clear();
                    mWaitDownloadIds.addAll(new ArrayList<>(mSelectedItems));
                    mWaitDownloadDirId = getCurrentPageId();
                    createDownloadTask();
                } else if (menuId == R.id.navigation_delete) {
                    //显示
                    ensureDeleteDialog();
                    // ensureDeleteDialog also refreshes the button text for the current number of
                    // selected items.
                    CloudDiskDialogHelper.showAlertDialog(mDeleteDialog);
                    com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_delete", "cloud_drive");
                } else if (menuId == R.id.navigation_move) {
                    // 此处需要设置路径为主路径
                    final ArrayList<CloudFileEntity> navigate = new ArrayList<>(
                            mBrowserBackStacks.getNavigateList());
                    // The picker gets a reversed copy of the path, which leaves the back stack's
                    // own list unchanged. Its answer comes back in onActivityResult with request
                    // code 101.
                    Collections.reverse(navigate);
                    // 选择好后返回结果
                    CloudDiskIntentHelper.startActivityForMove(CloudDiskListFragment.this,
                            getCurrentPageId(), new ArrayList<>(getSelectedMap()), navigate, "云盘首页");
                    com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_move", "cloud_drive");
                } else if (menuId == R.id.navigation_rename) {
                    // Rename is enabled only when exactly one item is selected, so the first id is
                    // the target. The entity is loaded from the local database off the main
                    // thread, and a missing row cancels the rename.
                    final Iterator<String> iter = getSelectedMap().iterator();
                    if (iter.hasNext()) {
                        final String id = iter.next();
                        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                            @Override
                            public void run() {
                                final CloudFileEntity entity = CloudDiskOriginDbHelper
                                        .getInstance().queryById(id);
                                if (entity == null) {
                                    return;
                                }

                                final Message msg = Message.obtain();
                                msg.what = MSG_SHOW_RENAME_FILE_DIR_DIALOG;
                                msg.obj = entity;
                                // 发送给handler
                                if (mDealHandler != null) {
                                    mDealHandler.sendMessage(msg);
                                }
                            }

                        });
                    }
                    com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_renamed", "cloud_drive");
                }
            }
            return true;
        }
    };

    /**
     * 重命名请求
     */
    private static class RenameRunnable implements Runnable {
        /**
         * The weak reference lets the fragment be collected while the rename waits on the IO
         * executor; run then logs and stops.
         */
        private final WeakReference<CloudDiskListFragment> mRef;
        private final EditText mEditText;
        private boolean misDir;

        public RenameRunnable(final CloudDiskListFragment fragment, final EditText view, Boolean isDir) {
            mRef = new WeakReference<>(fragment);
            mEditText = view;
            misDir = isDir;
        }

        @Override
        public void run() {
            final CloudDiskListFragment fragment = mRef.get();

            if (fragment == null || mEditText == null) {
                LogUtil2.error(TAG, "mRef  is  null");
                return;
            }

            // The selected id is read again here, so the entity renamed is the one still selected
            // when the task runs.
            final Iterator<String> iter = fragment.getSelectedMap().iterator();
            if (iter.hasNext()) {
                final String id = iter.next();

                final CloudFileEntity entity = CloudDiskOriginDbHelper
                        .getInstance().queryById(id);
                if (entity == null) {
                    return;
                }
                final String oldChar = entity.getTitle();
                String newChar = mEditText.getText().toString();
                // 如果重命名的不是目录,添加文件类型
                if (!misDir) {
                    // For files the suffix is rebuilt the same way the dialog stripped it. If the
                    // helpers split at the last dot, "a.tar.gz" is shown as "a", and typing "b"
                    // sends "b.tar.gz". A file with no extension gets nothing appended.
                    final StringBuilder builder = new StringBuilder(newChar);
                    String extension = ExtensionHelper.getExtension(entity.getTitle());
                    final String nameWithoutEx = ExtensionHelper.getNameWithoutExtension(entity.getTitle());
                    if (nameWithoutEx != null) {
                        final int indexOfEx = ExtensionHelper.indexOfExtension(nameWithoutEx);
                        if (indexOfEx != -1) {
                            // indexOfEx is measured in the name without its extension, which
                            // starts the same as the title, so the substring keeps both stripped
                            // segments.
                            extension = entity.getTitle().substring(indexOfEx + 1);
                        }
                    }
                    if (!TextUtils.isEmpty(extension)) {
                        builder.append(".").append(extension);
                        newChar = builder.toString();
                    }
                }

                // A null handler means the fragment was destroyed, so the rename is skipped before
                // any server call.
                if (fragment.mDealHandler == null) {
                    LogUtil2.error(TAG, "mDealHandler == null");
                    return;
                }

                // 如果使用原名, 直接返回即可
                if (oldChar.equals(newChar)) {
                    // Comparing full names, extension included, avoids a server request when
                    // nothing changed.
                    fragment.mDealHandler.sendEmptyMessage(MSG_DEAL_RENAME_DUPLICATE);
                    return;
                }

                final RenameFileDirResp resp = CloudDiskNetDataHelper.renameFileOrDir(entity, newChar);

                final Message msg = Message.obtain();
                msg.what = MSG_DEAL_RENAME_FILE_DIR;
                msg.obj = resp;

                // 发送给handler
                fragment.mDealHandler.sendMessage(msg);

            } else {
                LogUtil2.error(TAG, "rename dir: the selected pos is null");
            }
        }

    }

    /**
     * 加载数据的请求
     */
    private static class loadDataRunnable extends WeakRunnable<CloudDiskListFragment> {

        /**
         * Checks the login state off the main thread, then either shows the login page or opens
         * the root directory on the main thread.
         */
        public loadDataRunnable(final CloudDiskListFragment homeFragment) {
            super(homeFragment);
        }

        @Override
        public void run(@NonNull final CloudDiskListFragment fragment) {
            final boolean isLogin = AccountUtils.isLogin(CloudApplication.appContext);
            // 在主线程更新视图
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isLogin) {
                        // 切换到登陆界面
                        fragment.switchToLoginPage(true);
                    } else {
                        fragment.initNavigateList();
                    }
                }
            });
        }
    }

    /**
     * Runs after the login flow. If the user is now logged in and the activity is alive, the list
     * screen replaces the login page and opens the root. The account update runs in either case.
     */
    private static class LoginRunnable implements Runnable {
        private final WeakReference<CloudDiskListFragment> weakFragment;

        public LoginRunnable(CloudDiskListFragment fragment) {
            weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            LogUtil2.debug(TAG, "start login page");
            if (weakFragment.get() == null) {
                LogUtil2.error(TAG, "weakFragment is null");
                return;
            }
            if (AccountUtils.isLogin(CloudApplication.appContext) &&
                    CloudDiskUtil.checkActivityIsAlive(weakFragment.get().getActivity())){
                weakFragment.get().switchToLoginPage(false);
                weakFragment.get().initNavigateList();
            }

            AppComponentImpl.getInstance().getAccountHelper().updateAccount();
        }
    }

    /**
     * Loads one directory from the server. Results are applied only if that directory is still the
     * current one, so a slow response for a page the user has left is discarded.
     */
    private static class NetRefreshListLoader extends
            AsyncTask<String, Integer, List<? extends BaseBlockItem>> {
        private static final String TAG = "NetRefreshListLoader";

        // 数据是返回了吗
        private boolean mIsRequestSuccess;
        // 请求的网络Code
        private int mErrCode = 200;
        private final WeakReference<CloudDiskListFragment> mWr;
        private final WeakReference<FragmentActivity> mActivityWr;
        // 防止跳跃造成重复加载
        private String mCachePageId;
        // 加载的类型
        private int mLoadType;

        public NetRefreshListLoader(CloudDiskListFragment fragment, int loadType) {
            mWr = new WeakReference<>(fragment);
            // Both the fragment and its activity are held weakly, and both are checked again in
            // onPostExecute before any view is touched.
            mActivityWr = new WeakReference<>(fragment.getActivity());
            mLoadType = loadType;
        }

        @Override
        protected List<? extends BaseBlockItem> doInBackground(String... params) {
            CloudDiskListFragment fragment = mWr.get();
            if (fragment == null || !CloudDiskUtil.checkActivityIsAlive(fragment.getActivity())) {
                return null;
            }
            // The page id is stored only after the alive check. After an early null return it
            // stays null, so onPostExecute draws nothing for that request.
            mCachePageId = params[0];
            LogUtil2.debug(TAG, "doInBackground mCachePageId = " + mCachePageId);
            final FragmentActivity activity = mActivityWr.get();
            final List<? extends BaseBlockItem> fileBlockItems;
            mIsRequestSuccess = false;
            // With no activity or no connected network, mIsRequestSuccess stays false and mErrCode
            // keeps its initial 200, which falls to the default branch and the error view.
            if (activity != null && CloudUtils.hasConnectedNetwork(activity)) {
                final PullDiskListResp.DataList dataListResp = CloudDiskNetDataHelper.requestDiskList(mCachePageId);
                // The response's success flag and error code are kept for onPostExecute, which
                // picks its handling from them.
                mIsRequestSuccess = dataListResp.isRealSuccess();
                mErrCode = dataListResp.getErrCode();
                if (mIsRequestSuccess) {
                    final String name = CloudDiskPathHelper.searchDirAbsolutePath(mCachePageId);
                    final PullDiskListResp.DataList dataResp = dataListResp;
                    fileBlockItems = BlockItemGenerateManager.createCloudListItems(dataResp.getDataList(), name);
                } else {
                    fileBlockItems = null;
                }
            } else {
                fileBlockItems = null;
            }

            // A null result means the request failed or was skipped. It is never an empty
            // directory, because onPostExecute checks mIsRequestSuccess first.
            return fileBlockItems;
        }

        @Override
        protected void onPostExecute(List<? extends BaseBlockItem> result) {
            LogUtil2.debug(TAG, "onPostExecute fileBlockItems size = "
                    + (result == null ? 0 : result.size()));
            super.onPostExecute(result);
            CloudDiskListFragment fragment = mWr.get();
            // A destroyed fragment or activity stops everything, including ending the refresh
            // spinner.
            if (fragment == null || !CloudDiskUtil.checkActivityIsAlive(mActivityWr.get())) {
                return;
            }
            // 两个请求必须一致, 否则不进行页面刷新
            if (TextUtils.equals(mCachePageId, fragment.getCurrentPageId())) {
                // Dirty client data posts a RestoreNotify for onRestoreNotify to handle, a client
                // failure shows a network toast, and any other code goes to showErrorView, which
                // keeps existing rows and only toasts.
                if (!mIsRequestSuccess) {
                    // 请求失败的处理
                    switch (mErrCode) {
                        case BaseResp.CODE_CLIENT_DATA_DIRTY:
                            LogUtil2.debug(TAG, "data is dirty, retry get list");
                            EventBus.getDefault().post(new RestoreNotify());
                            break;
                        case BaseResp.CODE_CLIENT_FAIL:
                            ToastUtils.showToastById(CloudApplication.appContext, R.string.cd_net_error);
                            break;
                        default:
                            fragment.showErrorView();
                            break;
                    }
                } else {
                    // 设置加载的时间
                    CloudDiskSettingManager.getInstance().setPageRequestNetTime(
                            mCachePageId, System.currentTimeMillis());
                    // A successful load records the page's request time, which resets its
                    // throttle, and picks the empty or content view from the result.
                    final List<BaseBlockItem> oldItems = fragment.mFileBlockItems;
                    if (CloudUtils.isEmpty(result)) {
                        fragment.showEmptyView();
                    } else {
                        fragment.showContentView();
                    }

                    // 数据一致时不替换，下拉刷新必须进行替换
                    if (!CloudUtils.areCollectionsEqual(oldItems, result)||
                            mLoadType == 2) {
                        fragment.swapFileBlockItems((List<BaseBlockItem>) result);
                        final BaseRvAdapter adapter = (BaseRvAdapter) fragment.mBrowserBackStacks.getCurrentRv().getAdapter();
                        adapter.swapData(fragment.mFileBlockItems);
                    }
                }

            }
            // 结束刷新状态
            if (mLoadType == 2) {
                // Ends the pull-to-refresh animation for type 2 loads even when the page changed
                // during the request.
                fragment.mRefreshView.setRefreshComplete();
            }
        }
    }

    /**
     * Loads one directory from the local database. Load type 131072, used when entering a
     * directory, can chain into a network load; 262144 forces a redraw even when the data is
     * unchanged.
     */
    private static class LocalRefreshListLoader extends
            AsyncTask<String, Integer, List<? extends BaseBlockItem>> {

        private static final String TAG = "LocalRefreshListLoader";
        // 防止跳跃造成重复加载
        private String mCachePageId;
        // 加载类型
        private int mLoadType;

        private final WeakReference<CloudDiskListFragment> mWr;
        private final WeakReference<FragmentActivity> mActivityWr;

        public LocalRefreshListLoader(CloudDiskListFragment fragment, int loadType) {
            mWr = new WeakReference<>(fragment);
            mActivityWr = new WeakReference<>(fragment.getActivity());
            mLoadType = loadType;
        }

        @Override
        protected List<? extends BaseBlockItem> doInBackground(String... params) {
            LogUtil2.debug(TAG, "Load data from local");
            if (mWr.get() == null || !CloudDiskUtil.checkActivityIsAlive(mWr.get().getActivity())) {
                return null;
            }
            // The page id is stored after the alive check, so an early null return leaves it null
            // and onPostExecute's page comparisons fail.
            mCachePageId = params[0];
            // 数据设置
            List<CloudFileEntity> data = CloudDiskLocalDataHelper.requestDiskList(mCachePageId);
            String name = CloudDiskPathHelper.searchDirAbsolutePath(mCachePageId);

            return BlockItemGenerateManager.createCloudListItems(data, name);
        }

        @Override
        protected void onPostExecute(List<? extends BaseBlockItem> result) {
            super.onPostExecute(result);
            CloudDiskListFragment fragment = mWr.get();
            if (fragment == null || !CloudDiskUtil.checkActivityIsAlive(mActivityWr.get())) {
                return;
            }
            // Entering a directory sends 131072, and 0x20000 & 0xFFFF is 0, so it lands here. If
            // the page's throttle allows a network request, any local rows are shown at once and
            // the network load follows.
            if (mLoadType == 131072
                    && CloudDiskSettingManager.getInstance().isPageEnableRequestNet(mCachePageId)) {
                // Local rows of a page the user has already left are not drawn over the page now shown.
                boolean isCurrentPage = TextUtils.equals(mCachePageId, fragment.getCurrentPageId());
                // The local rows are drawn only if this page is still on top and they differ from
                // what is shown.
                if (isCurrentPage && !CloudUtils.areCollectionsEqual(fragment.mFileBlockItems, result)) {
                    fragment.showContentView();
                    fragment.swapFileBlockItems((List<BaseBlockItem>) result);
                    final BaseRvAdapter adapter = (BaseRvAdapter) fragment.mBrowserBackStacks.getCurrentRv().getAdapter();
                    adapter.swapData(fragment.mFileBlockItems);
                }
                // 如果本地没有加载到数据，loading提示
                if (isCurrentPage && CloudUtils.isEmpty(result)) {
                    // An empty local result keeps the loading view instead of the empty view,
                    // since the network load may still bring rows.
                    fragment.showLoadingView();
                }
                // This chained load runs on AsyncTask's default serial executor, not on the disk
                // IO executor used by refreshList.
                new NetRefreshListLoader(fragment, 1
                ).execute(mCachePageId);
            } else {
                // 防止跳转页面后的本地加载引来的视图刷新
                if (TextUtils.equals(mCachePageId, fragment.getCurrentPageId())) {
                    // Without a network follow-up, the local result is final, so the empty or
                    // content view is chosen from it directly.
                    final List<BaseBlockItem> oldItems = fragment.mFileBlockItems;
                    // 设置隐藏或者显示empty
                    if (CloudUtils.isEmpty(result)) {
                        fragment.showEmptyView();
                    } else {
                        fragment.showContentView();
                    }
                    // 强制刷新即使数据一致
                    if (mLoadType == 262144
                            || !CloudUtils.areCollectionsEqual(oldItems, result)) {
                        // Type 262144, used for local data-change notifications, redraws even when
                        // the rows compare equal.
                        fragment.swapFileBlockItems((List<BaseBlockItem>) result);
                        final BaseRvAdapter adapter = (BaseRvAdapter) fragment.mBrowserBackStacks.getCurrentRv().getAdapter();
                        adapter.swapData(fragment.mFileBlockItems);
                    }
                }
            }
        }
    }

    /**
     * Always loads the directory on top of the back stack. The low 16 bits of the type select the
     * loader: type 2 gives 2 & 0xFFFF = 2, so a network load; 65536, 131072 and 262144 give 0, so
     * a local load. The type then shapes how onPostExecute applies the rows.
     */
    private void refreshList(int type) {
        // 默认刷新当前列表，获取页面ID
        String currentPageId = getCurrentPageId();
        if ((type & 0xffff) != 0) {
            // 从网络获取当前页面
            new NetRefreshListLoader(this, type)
                    .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), currentPageId);
        } else {
            // 从本地获取当前页面
            new LocalRefreshListLoader(this, type)
                    .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), currentPageId);
        }
    }

    /**
     * The list object itself is never replaced, so the reference other code holds stays valid. A
     * null or empty input leaves it empty.
     */
    private void swapFileBlockItems(final List<BaseBlockItem> items) {
        mFileBlockItems.clear();
        if (!CloudUtils.isEmpty(items)) {
            mFileBlockItems.addAll(items);
        }
    }

    /**
     * Shows the red dot with the count of transfer tasks, or hides it at zero.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferNumListener(TransferNumUpdateEntity entity) {
        if (entity != null) {
            LogUtil2.debug(TAG, "postBuffer   revice data " + entity.mTransferNum);
            setTransferNum(entity.mTransferNum);
        }
    }

    @SuppressLint("WrongConstant")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestoreNotify(RestoreNotify restoreNotify) {
        // A local change reloads the local list with the forced-redraw type. Any other
        // notification schedules a debounced network reload.
        if (restoreNotify != null) {
            if (restoreNotify.isLocal()) {
                // 本地数据变化，刷新本地列表
                refreshList(262144);
            } else {
                // 恢复到网络层的刷新通知
                delayedRefreshNetList();
            }
        }
    }

    /**
     * 防止短时间的过多调用
     */
    private synchronized void delayedRefreshNetList() {
        // Three notifications 200 ms apart each remove the pending message and send a new one, so
        // a single MSG_REFRESH_LIST fires 500 ms after the last, and then still obeys the page
        // throttle.
        LogUtil2.debug(TAG, "delayedRefreshNetList");
        if (mDealHandler != null) {
            mDealHandler.removeMessages(MSG_REFRESH_LIST);
            mDealHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, NETWORK_FREQUENCY);
        }
        LogUtil2.verbose(TAG, "delayedRefreshNetList end");
    }

    /**
     * Shows a storage-full notification and the low-storage dialog. The dialog's OK opens the
     * transfer list with push_activity_type 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFailedNotify(DownloadFailedNotify entity) {
        if (entity == null) {
            return;
        }

        /*
        收到消息弹出通知栏和dialog提示用户去处理
        手机存储空间不足，去腾出空间再下载吧
         */
        PushMessage message = new PushMessage();
        // The push message is built here only to carry the title, text and activity type for the
        // notification helper.
        message.setTitle(getString(R.string.cd_storage_not_enough));
        message.setText(getString(R.string.cd_msg_storage_not_enough));
        message.setPushActivityType(1);
        CloudDiskNotificationHelper.showNotification(getActivity(), message);

        ensureStorageNotEnoughDialog();
        CloudDiskDialogHelper.showAlertDialog(mLowStorageDialog);
    }

    /**
     * Created once and reused for every later storage failure.
     */
    private void ensureStorageNotEnoughDialog() {
        if (null == mLowStorageDialog) {
            final CloudDiskDialogHelper.DialogListener diaListener = new CloudDiskDialogHelper.DialogListener() {
                @Override
                public void onClickListener(final boolean isOk) {
                    if (isOk){
                        final Intent intent = new Intent(getActivity(), UpDownFileManageActivity.class);
                        intent.putExtra("push_activity_type", 1);
                        startActivity(intent);
                    }
                }
            };
            mLowStorageDialog = CloudDiskDialogHelper.createDialogLowStorage(getActivity(), diaListener);
        }
    }

    /**
     * 处理返回键
     *
     * @return 没有可返回的页面时为true
     */
    public boolean onBackPressed() {
        // 如果是编辑状态, 退出状态即可
        if (isEditMode()) {
            // Returns true only when not in edit mode and the back stack has no level left to
            // return to. In edit mode the first back press only leaves edit mode.
            exitEditMode();
        } else if (!quitNavigateList()) {
            return true;
        }
        return false;
    }

    @Override
    public void onNetworkChanged(int status) {
        LogUtil2.debug(TAG, "[onNetworkChanged] networkType=" + status);
        final FragmentActivity fragmentActivity = getActivity();
        switch (status) {
            case 0 :
                // For status 0 a no-network toast is shown only if the activity is alive and no
                // network is connected. Every other status is ignored.
                if (CloudDiskUtil.checkActivityIsAlive(fragmentActivity)
                        && !CloudUtils.hasConnectedNetwork(fragmentActivity)) {
                    ToastUtils.showIfNoNetwork(fragmentActivity,
                            R.string.cd_no_network);
                }
                break;
            case 1 :
            default :
                break;
        }
    }

    /**
     * Unregisters from EventBus before freeing views, so no event is delivered to a torn-down
     * fragment.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // 销毁相关资源
        if (mBrowserBackStacks != null) {
            mBrowserBackStacks.destroy();
        }

        if (mNavigationView != null) {
            mNavigationView.setOnNavigationItemSelectedListener(null);
        }

        if (mRefreshView != null) {
            mRefreshView.getAdapter().setRefreshCallBack(null);
        }

        // Queued messages and delayed runnables are removed and the handler is set to null.
        // Background tasks check for null before posting, so their late results are dropped.
        if (mDealHandler != null) {
            mDealHandler.removeCallbacksAndMessages(null);
            mDealHandler = null;
        }

        // Each dialog is dismissed so none is left attached to the destroyed window.
        CloudDiskDialogHelper.dismissAlertDialog(mFunBoardDialog);
        CloudDiskDialogHelper.dismissAlertDialog(mCreateDirDialog);
        CloudDiskDialogHelper.dismissAlertDialog(mRenameDialog);
        CloudDiskDialogHelper.dismissAlertDialog(mDeleteDialog);
        CloudDiskDialogHelper.dismissAlertDialog(mDownloadNoticeDialog);
        CloudDiskDialogHelper.dismissAlertDialog(mLowStorageDialog);

        getActivity();
        com.coloros.cloud.util.CloudUtils.reportCloudDriveDetailOut((System.currentTimeMillis()-mPageInTime)+"");
        super.onDestroy();
    }

    @Override
    protected void startLoadData() {
        // The handler must exist before any background work starts, because every later response
        // is posted through it.
        mDealHandler = new DealHandler(this);
        ThreadUtils.runInBackground(
                new loadDataRunnable(CloudDiskListFragment.this));
    }

    /**
     * Pull-to-refresh sends type 2: a network load that always swaps the data and then ends the
     * refresh animation.
     */
    @Override
    public void startRefresh() {
        refreshList(2);
    }

    @Override
    public void refreshCompleted() {
        LogUtil2.debug(TAG, "refreshCompleted");
    }

    /**
     * The full error page replaces the list only when there are no rows. Otherwise the rows stay
     * and a toast explains the failed refresh.
     */
    @Override
    protected void showErrorView() {
        final FragmentActivity activity = getActivity();
        if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
            return;
        }
        // 没有数据显示错误界面
        if (CloudUtils.isEmpty(mFileBlockItems)) {
            super.showErrorView();
        } else {
            // 刷新失败toast提示
            if (ToastUtils.showIfNoNetwork(activity,
                    R.string.cd_no_network)) {
                // The server-error toast is shown only when the network check passes, since a
                // no-network state already got its own toast.
                ToastUtils.showToastById(activity,
                        R.string.cd_server_error);
            }
        }
        refreshNavBar();

        mRefreshView.setEnableRefresh(true);
        // The popup is rebuilt without the select entry while the error view is shown.
        initPopMenu(false);
    }

    /**
     * Empty views also drop the select entry from the popup, because there is nothing to select.
     */
    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        mRefreshView.setEnableRefresh(true);
        initPopMenu(false);
    }

    /**
     * Only the content view offers the select entry, and pull-to-refresh is turned on again in
     * every view state.
     */
    @Override
    protected void showContentView() {
        super.showContentView();
        mRefreshView.setEnableRefresh(true);
        initPopMenu(true);
    }

    /**
     * Hides the list for prompt views: leaves edit mode, makes sure the current RecyclerView
     * exists, then hides it and turns off pull-to-refresh.
     */
    @Override
    protected void hideContent() {
        // 隐藏编辑模式
        exitEditMode();

        // 刷新导航条
        refreshNavBar();
        // 隐藏列表
        mBrowserBackStacks.ensureCurrentRvLoad();
        if (mBrowserBackStacks.getCurrentRv() != null) {
            mBrowserBackStacks.getCurrentRv().setVisibility(View.GONE);
        }
        // 手势不能进行刷新
        mRefreshView.setEnableRefresh(false);

    }

    /**
     * Shows the current RecyclerView again and restores its cached rows into mFileBlockItems,
     * keeping click positions in step with the rows drawn.
     */
    @Override
    protected void showContent() {
        // 刷新导航条
        refreshNavBar();
        // 显示列表
        mBrowserBackStacks.ensureCurrentRvLoad();
        if (mBrowserBackStacks.getCurrentRv() != null) {
            mBrowserBackStacks.getCurrentRv().setVisibility(View.VISIBLE);
        }
        // 更新视图
        recoveryData();
    }

    @Override
    public void onItemClick(final ViewGroup parent, @NonNull final View itemView, final int pos,
                            final long id) {
        // In edit mode a tap toggles the row's selection and redraws only that row.
        if (isEditMode()) {
            dealSelectedPos(pos, false);
        } else {
            // A position past the list end is logged and ignored.
            if (pos >= mFileBlockItems.size()) {
                // 防止越界
                LogUtil2.error(TAG, "onItemClick index out of bound : pos = " + pos
                        + "size = " + mFileBlockItems.size());
                return;
            }
            final FileBlockItem item = (FileBlockItem) mFileBlockItems.get(pos);
            final CloudFileEntity file = item.getData();
            // Directories are entered. Files go through MD5CheckFileManager, with the download
            // notice dialog ready in case the file has to be downloaded first.
            if (file.isDir()) {
                enterNavigateList(file);
            } else {
                ensureDownloadNoticeDialog();

                final LinkedList<CloudFileEntity> navigateList = mBrowserBackStacks.getNavigateList();
                final String title = item.getTitle();
                String downLoadPath = CloudDiskPathHelper.getDownloadPathFromNav(navigateList,
                        title);
                LogUtil2.debug(TAG,
                        String.format("Download path = %s", downLoadPath));
                
                // 准备下载文件信息
                mWaitDownloadIds.clear();
                // The file id and its directory are stored before the open call, so the notice
                // dialog's download button queues this file.
                mWaitDownloadIds.add(item.getId());
                mWaitDownloadDirId = getCurrentPageId();

                // 打开文件
                MD5CheckFileManager.openHomeCloudFile(this, downLoadPath, item, mFileBlockItems, mDownloadNoticeDialog);
            }
        }
    }

    /**
     * A long press starts edit mode with the pressed row selected and consumes the event. In edit
     * mode it returns false and does nothing else.
     */
    @Override
    public boolean onItemLongClick(final ViewGroup parent, final View itemView, final int pos, final long id) {
        if (!isEditMode()) {
            startEditMode(pos);
            return true;
        }
        return false;
    }

    /**
     * Items missing from the edit menu are skipped.
     */
    private void setMenuItemEnable(@IdRes int itemId, boolean enable) {
        MenuItem menuItem = mNavigationViewEdit.getMenu().findItem(itemId);
        if (menuItem != null) {
            menuItem.setEnabled(enable);
        }
    }

    /**
     * Rename needs exactly one selected item, and download and delete need at least one. The
     * header checkbox and the selected-count title follow the same count.
     */
    private void judgeChooseStatus() {
        //判断重命名
        setMenuItemEnable(R.id.navigation_rename, mSelectedItems.size() == 1);
        //判断下载
        setMenuItemEnable(R.id.navigation_download, mSelectedItems.size() > 0);
        //判断删除
        setMenuItemEnable(R.id.navigation_delete, mSelectedItems.size() > 0);
        //判断移动
        if (mBrowserBackStacks.size() == 1) {
            // At root, move is enabled only if some directory in the leading run of directories is
            // left unselected. The scan stops at the first file. With dirA, dirB, file1 and only
            // dirA selected, dirB makes move possible; with both directories selected the scan
            // reaches file1 and move stays off.
            boolean hasChildDir = false;
            if (mSelectedItems.size() > 0) {
                for (int i = 0; i < mFileBlockItems.size(); i++) {
                    CloudFileEntity entity = (CloudFileEntity) mFileBlockItems.get(i).getData();
                    if (!entity.isDir()) {
                        break;
                    }
                    if (!mSelectedItems.contains(entity.getId())) {
                        hasChildDir = true;
                        break;
                    }
                }
            }
            setMenuItemEnable(R.id.navigation_move, hasChildDir);
        } else {
            setMenuItemEnable(R.id.navigation_move, mSelectedItems.size() > 0);
        }

        //判断是否全选
        if (mSelectedItems.size() != 0) {
            // The header shows select-all only when every row is selected: 5 of 5 gives
            // select-all, while 0 or 3 of 5 gives unchecked.
            if (mSelectedItems.size() == mFileBlockItems.size()) {
                mChooseView.setState(InnerCheckBox.Companion.getSelectAllState());
            } else {
                mChooseView.setState(InnerCheckBox.Companion.getUncheckedState());
            }
        } else {
            mChooseView.setState(InnerCheckBox.Companion.getUncheckedState());
        }

        int num = mSelectedItems.size();

        mSelectedTitleView
                .setText(
                        num == 0 ? ResourceUtil.getString(R.string.cd_select_items) :
                                ResourceUtil.getQuantityString(R.plurals.cloud_disk_selected_count, num, num)
                );
    }

    /**
     * 处理选中的position
     */
    private void dealSelectedPos(final int pos, final boolean isForceNotify) {
        // A position at or past the list end changes nothing.
        if (pos >= mFileBlockItems.size()) {
            return;
        }
        // A negative position means no row was pressed, so nothing is toggled. judgeChooseStatus
        // then recomputes every menu item from the selection.
        if (pos < 0) {
            //设置重命名/移动不可用
            setMenuItemEnable(R.id.navigation_rename, false);
            setMenuItemEnable(R.id.navigation_move, false);
        } else {
            // A second tap on the same row removes its id, so tapping toggles.
            final String id = ((CloudFileEntity) mFileBlockItems.get(pos).getData()).getId();
            if (mSelectedItems.contains(id)) {
                mSelectedItems.remove(id);
            } else {
                mSelectedItems.add(id);
            }
        }
        judgeChooseStatus();
        final RecyclerView currentRv = mBrowserBackStacks.getCurrentRv();

        if (currentRv != null) {
            final RecyclerView.Adapter adapter = currentRv.getAdapter();
            // 其实直接全部刷新都是可以的
            if (isForceNotify) {
                // Entering edit mode needs every row redrawn, while a single tap only needs its
                // own row.
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * Hidden with INVISIBLE, not GONE, so the badge keeps its space in the action bar.
     */
    private void setTransferNum(final int num) {
        int visibility = View.INVISIBLE;
        if (num > 0) {
            visibility = View.VISIBLE;
        }
        mHintRedDot.setVisibility(visibility);
        mHintRedDot.setPointNumber(num);
    }

    /**
     * Switches between the login layout and the list screen. Showing login also clears the back
     * stack, so getCurrentPageId returns "-1" until initNavigateList runs.
     */
    private void switchToLoginPage(final boolean isShowLogin) {
        final View bottomNav = mRootView.findViewById(R.id.navigation_layout);
        final View navView = mRootView.findViewById(R.id.nav_bar_layout);
        final View refreshView = mRootView.findViewById(R.id.refresh_layout);
        final View loginView = mRootView.findViewById(R.id.login_layout);
        bottomNav.setVisibility(isShowLogin ? View.GONE : View.VISIBLE);
        navView.setVisibility(isShowLogin ? View.GONE : View.VISIBLE);
        refreshView.setVisibility(isShowLogin ? View.GONE : View.VISIBLE);
        mIvMore.setVisibility(isShowLogin ? View.GONE : View.VISIBLE);
        mTransferView.setVisibility(isShowLogin ? View.GONE : View.VISIBLE);
        loginView.setVisibility(isShowLogin ? View.VISIBLE : View.GONE);
        if (isShowLogin) {
            mBrowserBackStacks.clear();
        }
    }

    /**
     * Opens the root entry built by CloudDiskSettingManager as the first level of the back stack.
     */
    private void initNavigateList() {
        enterNavigateList(CloudDiskSettingManager.getInstance().createRootFileEntity());
    }

    @Override
    public void onChargingStateChanged(boolean isCharing, int currentProcess) {

    }

    /**
     * In edit mode the home-as-up arrow is hidden and the edit bar replaces the normal bar.
     */
    private void switchActionBarMode(final boolean isEditMode) {
        ColorosBarUtil.setActionBarHomeAsUp(getActivity(), !isEditMode);
        mBarNormalView.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        mBarEditView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates the custom action bar and wires its buttons to the shared click listener. The host
     * activity must be an AppCompatActivity with a support action bar.
     */
    private void initActionBar() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final View actionbarLayout = activity.getLayoutInflater().inflate(
                R.layout.actionbar_cloud_disk_list, null);

        mBarEditView = (ViewGroup) actionbarLayout.findViewById(R.id.edit_bar);
        mSelectedTitleView = (TextView) actionbarLayout.findViewById(R.id.selected_title);
        mChooseView = (NearCheckBox) actionbarLayout.findViewById(R.id.btn_choose_all);
        mChooseView.setOnClickListener(mOnClickListener);
        actionbarLayout.findViewById(R.id.btn_cancel_edit).setOnClickListener(mOnClickListener);

        mBarNormalView = (ViewGroup) actionbarLayout.findViewById(R.id.normal_bar);
        mHintRedDot = (NearHintRedDot) actionbarLayout.findViewById(R.id.red_dot);

        mTitle = (TextView) actionbarLayout.findViewById(R.id.title);

        mIvMore = (ImageView) actionbarLayout.findViewById(R.id.btn_more);
        mIvMore.setOnClickListener(mOnClickListener);

        mTransferView = (FrameLayout) actionbarLayout.findViewById(R.id.transfer_layout);
        actionbarLayout.findViewById(R.id.btn_transfer).setOnClickListener(mOnClickListener);

        // 设置自定义操作栏
        activity.getSupportActionBar().setCustomView(actionbarLayout,
                new NearToolbar.NavButtonParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        switchActionBarMode(mIsEditMode);
        mTitle.setText(R.string.cd_app_name);

        // 获取任务数目
        CloudTransferManager.getInstance();
        // The transfer count is read off the main thread and applied through mTitle.post, because
        // setTransferNum touches views.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final int num = CloudTransferManager.getInstance().getTransferTaskCounts();
                mTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        setTransferNum(num);
                    }
                });
            }
        });
    }

    /**
     * A single listener for the action bar and login-page buttons, told apart by view id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int resId = view.getId();
            if (resId == R.id.btn_about) {
                // 关于云服务
                CloudDiskWebHelper.openAboutPage(CloudApplication.appContext);
            } else if (resId == R.id.btn_login) {
                //开启登录
                ThreadUtils.runInBackground(() -> {
                    // The login flow starts off the main thread. LoginRunnable is its completion
                    // callback and holds the fragment weakly.
                    CdAccountUtils.startLoginWithInitUser(CloudApplication.appContext, new LoginRunnable(
                            CloudDiskListFragment.this));
                });
            } else if (resId == R.id.btn_cancel_edit) {
                // 退出多选模式
                CloudDiskListFragment.this.exitEditMode();
            } else if (resId == R.id.btn_choose_all) {
                // If every row is already selected the selection is cleared; otherwise it is
                // rebuilt from all FileBlockItem ids. With 5 rows and 2 selected, a tap selects
                // all 5 and a second tap clears them.
                final int listSize = mFileBlockItems.size();
                if (mSelectedItems.size() == listSize) {
                    mSelectedItems.clear();
                } else {
                    mSelectedItems.clear();
                    for (final BaseBlockItem item : mFileBlockItems) {
                        if (item instanceof FileBlockItem) {
                            mSelectedItems.add(((FileBlockItem) item).getId());
                        }
                    }
                    getActivity();
                    com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_select_all", "cloud_drive");
                }
                // The whole list redraws so every checkbox reflects the new selection, and then
                // the menu state is recomputed.
                mBrowserBackStacks.getCurrentRv().getAdapter().notifyDataSetChanged();
                judgeChooseStatus();

            } else if (resId == R.id.btn_more) {
                // The more button toggles the popup: a tap shows it at the button, and a second
                // tap dismisses it.
                if (mMorePopMenu != null) {
                    if (mMorePopMenu.isShowing()) {
                        mMorePopMenu.dismiss();
                    } else {
                        mMorePopMenu.showAtPoint(getActivity().findViewById(R.id.btn_more));
                    }
                }
            } else if (resId == R.id.btn_transfer) {
                //跳转到传输列表
                Intent intent = new Intent(getActivity(), UpDownFileManageActivity.class);
                CloudDiskIntentHelper.startActivitySafety(CloudDiskListFragment.this, intent);
                getActivity();
                com.coloros.cloud.util.CloudUtils.reportResourceClick("cloud_drive_transport", "cloud_drive");
            } else if (resId == R.id.btn_multi_select) {
                // 进入多选模式
                startEditMode();
            }
        }
    };

    /**
     * 添加下载
     */
    private void addDownloadTask() {
        // 显示加载界面
        showLoadingDialog(false, R.string.cd_deal_load);

        // Shows a loading dialog, then on the IO thread resolves the directory path and the
        // waiting entities from the local database and hands them to the transfer manager.
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // 获取文件名称
                final String dirPath = CloudDiskPathHelper.searchDirRelativePath(mWaitDownloadDirId);
                // Ids with no row in the database are not included, so the download list can be
                // shorter than mWaitDownloadIds.
                final List<CloudFileEntity> waitDownLoadList = CloudDiskOriginDbHelper.getInstance()
                        .queryByIds(mWaitDownloadIds);
                CloudTransferManager.getInstance().downloadFileList(
                        waitDownLoadList,
                        dirPath,
                        new INetCallBack() {
                            @Override
                            public void onFailed(String errorMsg) {
                                // On failure the count is the number of entities that were
                                // requested; on success it is the number the transfer manager
                                // reports.
                                postDownloadMsg(waitDownLoadList.size(), false, errorMsg);
                            }

                            @Override
                            public void onSuccess(int successNum) {
                                postDownloadMsg(successNum, true, null);
                            }
                        });

            }
        });
    }

    /**
     * 发送下载数据, 下载队列数据的错误提示
     */
    public void postDownloadMsg(int count, boolean success, String errorMsg) {
        // Results for a dead activity are dropped. The count, the success flag and any non-empty
        // error text travel in a Bundle to DealHandler.
        if (!CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_DOWNLOAD_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ADD_DOWNLOAD_TASK_COUNTS, count);
        bundle.putBoolean(KEY_ADD_DOWNLOAD_TASK_RESULT, success);
        // An empty error message is left out, and DealHandler then shows the generic server error.
        if (!TextUtils.isEmpty(errorMsg)) {
            bundle.putString(KEY_ADD_DOWNLOAD_TASK_ERROR_MSG, errorMsg);
        }
        msg.setData(bundle);
        if (mDealHandler != null) {
            mDealHandler.sendMessage(msg);
        }
    }

    /**
     * For request 101 with result 201, the extra holds the chosen target directory. A plain
     * RESULT_OK for 101 only reloads the local list. Request 103 with result 204 reports how many
     * uploads were queued.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 101
                && resultCode == 201) {
            // 选择好了目标页面
            final List<String> selectIds = new ArrayList<>(getSelectedMap());
            // The selection and the current page are copied before exitEditMode clears the
            // selection.
            final String currentPageId = getCurrentPageId();

            exitEditMode();

            final String targetDirId = data.getStringExtra("key_operate_result");
            // Choosing the same directory stops the move with a toast, and edit mode has already
            // been left.
            if (TextUtils.equals(targetDirId, currentPageId)) {
                ToastUtils.showToast(getActivity(),
                        ResourceUtil.getString(R.string.cd_move_same_dir_error));
                return;
            }
            // The loading dialog stays until DealHandler handles MSG_DEAL_MOVE_FILE_DIR.
            showLoadingDialog(false, R.string.cd_enter_load);
            // 执行移动网络请求
            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    final MoveFileDirResp resp = CloudDiskNetDataHelper.moveFileDirByBatch(
                            selectIds, currentPageId, targetDirId);

                    final Message msg = Message.obtain();
                    msg.what = MSG_DEAL_MOVE_FILE_DIR;
                    msg.obj = resp;

                    // 发送给handler
                    if (mDealHandler != null) {
                        mDealHandler.sendMessage(msg);
                    }
                }
            });
        } else if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            // 回来刷新页面
            refreshList(65536);
        } else if (requestCode == 103
                && resultCode == 204) {
            // A missing count defaults to 0 and is used both to pick the plural form and as its
            // format argument.
            int num = data.getIntExtra(
                    "upload_task_num",
                    0);
            ToastUtils.showToast(getActivity(),
                    ResourceUtil.getQuantityString(R.plurals.cloud_disk_upload_task_added, num, num)
            );
        }
    }

    /**
     * Creates the fragment and passes it with the bundle to BaseFragment.newInstance.
     */
    public static CloudDiskListFragment newInstance(Bundle bundle) {
        CloudDiskListFragment fragment = new CloudDiskListFragment();
        BaseFragment.newInstance(fragment, bundle);
        return fragment;
    }
}
