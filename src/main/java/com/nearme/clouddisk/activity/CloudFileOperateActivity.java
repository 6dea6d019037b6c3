/*
 * Lets the user browse cloud-disk directories and confirm one of them as the target of an
 * operation: a move (type 1), a folder choice (type 2), an upload of passed URIs (type 3) or an
 * upload from a system share (type 4). onActivityCreate creates DealHandler, then initData reads
 * the intent extras and initNavigateList replays the passed navigation path into the back stack.
 * Each directory entry calls refreshList, whose loaders run on the disk-IO executor and, on the
 * main thread, swap results into mFileBlockItems and the current RecyclerView adapter. Loaders
 * apply a result only while its page id still equals getCurrentPageId(). Upload work prepared on a
 * background thread returns through DealHandler messages.
 */
package com.nearme.clouddisk.activity;

import com.nearme.clouddisk.data.bean.response.BaseResp;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ToastUtils;
import com.coloros.cloud.util.WeakHandler;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.activity.cache.FileBrowserBackStacks;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.response.PullDiskListResp;
import com.nearme.clouddisk.manager.common.BlockItemGenerateManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskLocalDataHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.util.CdAccountUtils;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskPathHelper;
import com.nearme.clouddisk.util.CloudDiskPreUtil;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.nearme.clouddisk.util.SystemShareUtil;
import com.nearme.clouddisk.widget.FileManagerNavView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 用于选择目标目录并执行"移动"、"上传"等操作的页面
 */
public class CloudFileOperateActivity extends CloudBaseActivity implements BaseRvAdapter.OnItemClickListener {

    private static final String TAG = "CloudFileOperateActivit";

    /**
     * Carries upload and finish steps back to the activity as messages, so the disk-IO runnables
     * in initData and the confirm button can queue work. Each message is dropped once the activity
     * is no longer alive.
     */
    private static class DealHandler extends WeakHandler<CloudFileOperateActivity> {
        private static final int MSG_DEAL_WAIT_UPLOAD_DATA = 0;
        private static final int MSG_FINISH_ACTIVITY = 1;
        private static final int MSG_UPLOAD = 2;
        private static final int MSG_UPLOAD_SYSTEM_SHARE = 3;

        public DealHandler(CloudFileOperateActivity fileOperateActivity) {
            super(fileOperateActivity);
        }

        /**
         * Reads the pending files and URIs that initData's background runnable stored, and queues
         * them with CloudTransferManager under the current page id. The count toast is shown only
         * for a non-empty file list, for example 3 files give the plural string with quantity 3.
         * Finishing is queued after this, so the page closes once the upload has been handed off.
         */
        private void doUpload(CloudFileOperateActivity father) {
            String pageId = father.getCurrentPageId();
            List<File> fileList = father.mWaitUploadFile;
            List<Uri> uriList = father.mWaitUploadUris;
            CloudTransferManager.getInstance().uploadFileList(fileList, uriList, pageId);
            if (!CloudUtils.isEmpty(fileList)) {
                ToastUtils.showToast(CloudApplication.appContext, ResourceUtil.getQuantityString(
                        R.plurals.cloud_disk_upload_task_added, fileList.size(), fileList.size()));
            }
            sendEmptyMessage(MSG_FINISH_ACTIVITY);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull CloudFileOperateActivity father) {
            if (!CloudDiskUtil.checkActivityIsAlive(father)) {
                return;
            }
            switch (msg.what) {
                // Sent by initData's background runnable after the URIs are converted to files. If
                // no file came out of the conversion, the type is reported as unsupported and the
                // page closes. Otherwise the loading dialog shown before the conversion is
                // dismissed and the user can pick a target.
                case MSG_DEAL_WAIT_UPLOAD_DATA:
                    if (CloudUtils.isEmpty(father.mWaitUploadFile)) {
                        ToastUtils.showToastById(CloudApplication.appContext, R.string.cd_not_support_transfer_file_type);
                        sendEmptyMessage(MSG_FINISH_ACTIVITY);
                        return;
                    }
                    father.hideLoadingDialog();
                    break;
                case MSG_FINISH_ACTIVITY:
                    father.finish();
                    break;
                case MSG_UPLOAD:
                    doUpload(father);
                    break;
                case MSG_UPLOAD_SYSTEM_SHARE:
                    // A system share starts the home activity before queuing the upload. A plain
                    // upload (MSG_UPLOAD) skips that step.
                    CommonJumpHelper.startClassActivity(father, CloudDiskHomeActivity.class, null);
                    doUpload(father);
                    break;
                default:
                    // ignore
                    break;
            }
        }
    }

    /**
     * Fetches one page's listing from the network in the background. It turns the listing into
     * block items and applies them on the main thread only if that page is still the current one.
     */
    private static class NetRefreshListLoader extends AsyncTask<String, Integer, List<? extends BaseBlockItem>> {
        private static final String TAG = "NetRefreshListLoader";
        private final WeakReference<CloudFileOperateActivity> mWr;
        private String mCachePageId;
        private boolean mIsRequestSuccess;
        private int mLoadType;

        // 错误码为1001(数据已脏)时不显示错误页面
        private int mErrCode = 200;

        public NetRefreshListLoader(CloudFileOperateActivity activity, int loadType) {
            mWr = new WeakReference<>(activity);
            mLoadType = loadType;
        }

        @Override
        protected List<? extends BaseBlockItem> doInBackground(String... params) {
            CloudFileOperateActivity father = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(father)) {
                return null;
            }
            // params[0] is the page id. It is kept so that onPostExecute can tell whether the user
            // has since moved to another page.
            mCachePageId = params[0];
            LogUtil2.d(TAG, "doInBackground mCachePageId = " + mCachePageId);
            mIsRequestSuccess = false;
            // With no connected network, mIsRequestSuccess stays false and null is returned, so
            // onPostExecute takes the failure branch.
            if (CloudUtils.hasConnectedNetwork(father)) {
                PullDiskListResp.DataList responseData = CloudDiskNetDataHelper.requestDiskList(mCachePageId);
                mIsRequestSuccess = responseData.isRealSuccess();
                mErrCode = responseData.getErrCode();
                if (mIsRequestSuccess) {
                    // The array layout is fixed by getMoveOperateParams: [operate type, origin
                    // page id, selected ids]. These casts depend on that order.
                    Object[] moveParams = father.getMoveOperateParams();
                    int type = (int) moveParams[0];
                    String originPageId = (String) moveParams[1];
                    HashSet<String> selectedIds = (HashSet<String>) moveParams[2];
                    // 当前目录的绝对路径
                    String absolutePath = CloudDiskPathHelper.searchDirAbsolutePath(mCachePageId);
                    // For a move (type 1) listing the same page the items came from, the selected
                    // ids are passed to the generator as well. Every other page or type uses the
                    // two-argument variant.
                    if (type == 1 && TextUtils.equals(originPageId, mCachePageId)) {
                        return BlockItemGenerateManager.createOperateListItems(
                                responseData.getDataList(), selectedIds, absolutePath);
                    } else {
                        return BlockItemGenerateManager.createOperateListItems(responseData.getDataList(), absolutePath);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<? extends BaseBlockItem> result) {
            super.onPostExecute(result);
            CloudFileOperateActivity father = mWr.get();

            // Drops the result if the activity is gone or the user has navigated elsewhere. For
            // example, folder B may have been entered while A's request was running, and then A's
            // items must not replace B's.
            if (!CloudDiskUtil.checkActivityIsAlive(father)
                    || !TextUtils.equals(mCachePageId, father.getCurrentPageId())) {
                return;
            }

            if (!mIsRequestSuccess) {
                // A dirty-data response is only logged, and the current list stays as it is. Any
                // other failure shows the error view, which itself keeps the items already on
                // screen (see showErrorView).
                if (mErrCode == BaseResp.CODE_CLIENT_DATA_DIRTY) {
                    LogUtil2.d(TAG, "data is dirty, abandon get list");
                } else {
                    father.showErrorView();
                }
                return;
            }

            // logic when get net data
            CloudDiskSettingManager.getInstance().setPageRequestNetTime(mCachePageId, System.currentTimeMillis());
            List<BaseBlockItem> curList = father.mFileBlockItems;
            // The content or empty view is chosen from the new result even when it matches the
            // current list, because the loading view may still be up.
            if (!CloudUtils.isEmpty(result)) {
                father.showContentView();
            } else {
                // 未拉取到数据，显示空页面
                father.showEmptyView();
            }
            // The adapter is refreshed only when the contents differ. swapFileBlockItems refills
            // mFileBlockItems first, and that list is then handed to the current adapter.
            if (!CloudUtils.areCollectionsEqual(curList, result)) {
                // 替换匹配的本地缓存数据
                father.swapFileBlockItems((List<BaseBlockItem>) result);
                BaseRvAdapter adapter = (BaseRvAdapter) father.mBrowserBackStacks.getCurrentRv().getAdapter();
                adapter.swapData(father.mFileBlockItems);
            }
        }
    }

    /**
     * Builds the block items for a page from locally stored listing data. Every refresh except
     * type 1 starts here, and for type 131072 this loader may go on to start a network load.
     */
    private static class LocalRefreshListLoader extends AsyncTask<String, Integer, List<? extends BaseBlockItem>> {
        private static final String TAG = "LocalRefreshListLoader";
        private final WeakReference<CloudFileOperateActivity> mWr;
        private String mCachePageId;
        private int mLoadType;

        public LocalRefreshListLoader(CloudFileOperateActivity folder, int loadType) {
            mWr = new WeakReference<>(folder);
            mLoadType = loadType;
        }

        @Override
        protected List<? extends BaseBlockItem> doInBackground(String... params) {
            LogUtil2.d(TAG, "Load data from local");
            CloudFileOperateActivity father = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(father)) {
                return null;
            }
            mCachePageId = params[0];
            // Uses the same move-parameter layout and generator choice as the network loader, so
            // local and network items are built the same way.
            List<CloudFileEntity> responseData = CloudDiskLocalDataHelper.requestDiskList(mCachePageId);
            Object[] moveParams = father.getMoveOperateParams();
            int type = (int) moveParams[0];
            String originPageId = (String) moveParams[1];
            HashSet<String> selectedIds = (HashSet<String>) moveParams[2];
            // 当前目录的绝对路径
            String absolutePath = CloudDiskPathHelper.searchDirAbsolutePath(mCachePageId);
            if (type == 1 && TextUtils.equals(originPageId, mCachePageId)) {
                return BlockItemGenerateManager.createOperateListItems(responseData, selectedIds, absolutePath);
            } else {
                return BlockItemGenerateManager.createOperateListItems(responseData, absolutePath);
            }
        }

        @Override
        protected void onPostExecute(List<? extends BaseBlockItem> result) {
            super.onPostExecute(result);
            CloudFileOperateActivity father = mWr.get();
            // The liveness check comes before reading mLoadType. The current-page check waits
            // until later, because the network follow-up below starts even if the user has left
            // the page.
            if (!CloudDiskUtil.checkActivityIsAlive(father)) {
                return;
            }
            // 检查这一页是否存在接口数据刷新间隔
            if (mLoadType == 131072
                    && CloudDiskSettingManager.getInstance().isPageEnableRequestNet(mCachePageId)) {
                // 先渲染到UI上, unless the user has already left this page
                if (TextUtils.equals(mCachePageId, father.getCurrentPageId())
                        && !CloudUtils.areCollectionsEqual(father.mFileBlockItems, result)) {
                    // Reached only when loadType is 131072 (the value enterNavigateList passes)
                    // and the settings manager allows a network request for this page. Cached
                    // items are drawn first, and only if the page is still current and they differ
                    // from what is shown.
                    father.showContentView();
                    father.swapFileBlockItems((List<BaseBlockItem>) result);
                    BaseRvAdapter adapter = (BaseRvAdapter) father.mBrowserBackStacks.getCurrentRv().getAdapter();
                    adapter.swapData(father.mFileBlockItems);
                    father.showContentView();
                }
                // 再拉取接口数据
                new NetRefreshListLoader(father, 1)
                        .execute(mCachePageId);
                // Returning here leaves the content-or-empty decision to the network result, so an
                // empty cache does not show the empty page while the request is pending.
                return;
            }

            // For 65536 (back navigation and nav-bar jumps), or when no network request is due,
            // the local result is final. It is applied only if its page is still current.
            if (!TextUtils.equals(mCachePageId, father.getCurrentPageId())) {
                return;
            }
            // logic when get local data
            List<BaseBlockItem> curList = father.mFileBlockItems;
            // Same apply rule as the network loader: the content or empty view is chosen from the
            // result, and the adapter is swapped only when the items differ.
            if (!CloudUtils.isEmpty(result)) {
                father.showContentView();
            } else {
                // 未拉取到数据，显示空页面
                father.showEmptyView();
            }
            if (!CloudUtils.areCollectionsEqual(curList, result)) {
                // 替换匹配的本地缓存数据
                father.swapFileBlockItems((List<BaseBlockItem>) result);
                BaseRvAdapter adapter = (BaseRvAdapter) father.mBrowserBackStacks.getCurrentRv().getAdapter();
                adapter.swapData(father.mFileBlockItems);
            }
        }
    }

    /**
     * Delay in milliseconds before an unsupported system share closes the page, so the page closes
     * 2 s after the toast appears.
     */
    private static final int FINISH_ACTIVITY_DELAY_TIME = 2000;

    /**
     * The activity's copy of the items on the current page. Loaders compare results against it,
     * adapters receive it via swapData, and recoveryData refills it from the adapter revealed by
     * back navigation.
     */
    private final List<BaseBlockItem> mFileBlockItems = new ArrayList<>();

    private ArrayList<CloudFileEntity> mTransNavBarEntities; // 通过intent传入的导航列表

    private FileManagerNavView mNavBar;
    /**
     * The stack of entered directories, each with its own RecyclerView. Its current entity defines
     * the current page id that every loader checks.
     */
    private FileBrowserBackStacks<CloudFileEntity> mBrowserBackStacks;
    private TextView mConfirmBtn;

    // 操作相关信息
    private int mOperateType;
    /**
     * Created once, on the first confirm tap that needs mobile-data permission, and reused after
     * that.
     */
    private NearAlertDialog mGprsUseDialog;
    private DealHandler mDealHandler;
    private String mFromPage;
    /**
     * Written by the disk-IO runnables in initData and read on the handler's thread after
     * MSG_DEAL_WAIT_UPLOAD_DATA. They stay null until that runnable has run.
     */
    private List<File> mWaitUploadFile;
    private List<Uri> mWaitUploadUris;
    private String mOriginPageId; // 触发操作的原目录id
    // 选中待处理的ids
    private HashSet<String> mSelectedIds;

    /**
     * False until the first onResume. Any later resume closes the page if the account is no longer
     * logged in.
     */
    private boolean mHasResume;

    /**
     * Confirm-button action, chosen by mOperateType. Types 1 and 2 return a result to the caller
     * and finish. Types 3 and 4 start an upload.
     */
    private final View.OnClickListener mOnClickListener = (view) -> {
        switch (mOperateType) {
            case 1:
                // A move returns the id of the page being shown under key_operate_result, with
                // result code 201.
                String toPageId = getCurrentPageId();
                Intent moveIntent = new Intent();
                moveIntent.putExtra("key_operate_result", toPageId);
                setResult(201, moveIntent);
                finish();
                break;
            case 2:
                Intent selectIntent = new Intent();
                // A folder choice returns a reversed copy of the back stack's navigate list, with
                // result code 202.
                ArrayList<CloudFileEntity> resultList = new ArrayList<>(mBrowserBackStacks.getNavigateList());
                Collections.reverse(resultList);
                selectIntent.putExtra("key_operate_result", resultList);
                setResult(202, selectIntent);
                finish();
                break;
            case 3:
            case 4:
                if (CloudUtils.hasConnectedNetwork(AppComponentImpl.getInstance().getContext())) {
                    // Uploads need a connected network. On mobile data, when GPRS transfer is not
                    // enabled in the settings, the permission dialog decides instead of uploading
                    // directly.
                    if (CloudUtils.isMobileDataNetwork(this)
                            && !CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()) {
                        ensureGprsUseDialog(mOperateType);
                        if (CloudDiskUtil.checkActivityIsAlive(this)) {
                            CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
                        }
                    } else if (mOperateType == 4) {
                        mDealHandler.sendEmptyMessage(DealHandler.MSG_UPLOAD_SYSTEM_SHARE);
                    } else {
                        mDealHandler.sendEmptyMessage(DealHandler.MSG_UPLOAD);
                    }
                } else {
                    ToastUtils.showToastById(AppComponentImpl.getInstance().getContext(), R.string.cd_no_network);
                    // With no network the page shows a toast and closes instead of keeping the
                    // user on a target they cannot upload to.
                    mDealHandler.sendEmptyMessage(DealHandler.MSG_FINISH_ACTIVITY);
                }
                break;
            default:
                // ignore
                break;
        }
    };

    private final FileManagerNavView.NavBarClickListener mNavBarClickListener =
            (String path) -> {
                // Pops the back stack until the clicked entry's id is on top. If no entry matches,
                // the loop stops only when the stack is empty, and getCurrentPageId then yields
                // "-1".
                while (mBrowserBackStacks.size() > 0 && !TextUtils.equals(
                        mBrowserBackStacks.getCurrentEntity().getId(), path)) {
                    mBrowserBackStacks.pressBack();
                }
                hidePromptView();
                refreshNavBar();
                // 65536 means a local-only refresh. The page being returned to is not fetched from
                // the network again here.
                refreshList(65536);
            };

    /**
     * show the divider when true, otherwise hide it
     */
    private void chargeDivider(boolean isDoublePane) {
        if (isDoublePane) {
            showDivider();
        } else {
            hideDivider();
        }
    }

    /**
     * ensure GPRS Use dialog
     */
    private void ensureGprsUseDialog(int operateType) {
        // The listener captures operateType from the call that created the dialog, because later
        // calls reuse the existing dialog.
        if (mGprsUseDialog == null) {
            mGprsUseDialog = CloudDiskDialogHelper.createDialogMobilePermission(
                    this, new CloudDiskDialogHelper.MobilePermissionDialogListener() {
                        @Override
                        public void onClickListener(boolean isPositive, boolean checked) {
                            if (isPositive) {
                                if (mDealHandler != null) {
                                    if (operateType == 4) {
                                        mDealHandler.sendEmptyMessage(DealHandler.MSG_UPLOAD_SYSTEM_SHARE);
                                    } else {
                                        mDealHandler.sendEmptyMessage(DealHandler.MSG_UPLOAD);
                                    }
                                }
                                // Only a positive answer queues the upload and sets the temporary
                                // mobile-data upload flag. A negative answer leaves the page open
                                // without uploading.
                                CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance()
                                        .getContext(), true);
                            }
                        }
                    });
        }
    }

    private void enterNavigateList(CloudFileEntity fileEntity) {
        // The entity is pushed before refreshList, so getCurrentPageId inside refreshList already
        // returns the new directory's id.
        mBrowserBackStacks.enter(fileEntity, false);
        // 延迟刷新导航栏
        CloudDiskExecutorHelper.getInstance().postToMainThread(this::refreshNavBar, 500L);
        showLoadingView();
        // 131072 makes the local loader draw cached items and, when a network request is due for
        // the page, fetch fresh ones.
        refreshList(131072);
    }

    private String getCurrentPageId() {
        CloudFileEntity fileEntity = mBrowserBackStacks.getCurrentEntity();
        if (fileEntity != null) {
            return fileEntity.getId();
        } else {
            // An empty back stack yields "-1", and both loaders and the move result use that id as
            // it stands.
            return "-1";
        }
    }

    private void initConfirmBtnText() {
        String btnText = null;
        switch (mOperateType) {
            case 1:
                btnText = ResourceUtil.getString(R.string.cd_move_to_current_page);
                break;
            case 2:
                btnText = ResourceUtil.getString(R.string.cd_choose_current_page);
                break;
            case 3:
            case 4:
                btnText = ResourceUtil.getString(R.string.cd_upload_to_current_page);
                break;
            default:
                break;
        }
        // An operate type outside 1–4 leaves btnText null, and that null is passed to setText.
        mConfirmBtn.setText(btnText);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Bad extras are logged and ignored. The fields then keep their defaults: no
                // navigate list (so the root is used) and no source page.
                mTransNavBarEntities = intent.getParcelableArrayListExtra("navigate_list");
                mFromPage = intent.getStringExtra("from_page");
            } catch (Exception e) {
                LogUtil2.d(TAG, "get extra form intent error: " + e.toString());
            }
            // A system share forces type 4 and ignores any intent_operate_type extra.
            if (SystemShareUtil.isFromSysShare(intent)) {
                LogUtil2.d(TAG, "System share start!");
                mOperateType = 4;
                List<Uri> fileUris = SystemShareUtil.getUrisFromClipData(intent.getClipData());
                if (CloudUtils.isEmpty(fileUris)) {
                    ToastUtils.showToast(this, getString(R.string.cd_not_support_transfer_file_type));
                    // mDealHandler is used here, which is why onActivityCreate must create it
                    // before calling initData.
                    mDealHandler.sendEmptyMessageDelayed(DealHandler.MSG_FINISH_ACTIVITY, FINISH_ACTIVITY_DELAY_TIME);
                } else {
                    // The loading dialog stays up until MSG_DEAL_WAIT_UPLOAD_DATA reports the
                    // converted files. Converting the URIs to files runs on the disk-IO executor.
                    showLoadingDialog(false, -1);
                    CloudDiskExecutorHelper.getInstance().executeOnDiskIO(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mWaitUploadUris = fileUris;
                                    mWaitUploadFile = SystemShareUtil.getUploadMsgFromUris(
                                            CloudApplication.appContext, fileUris);
                                    mDealHandler.sendEmptyMessage(DealHandler.MSG_DEAL_WAIT_UPLOAD_DATA);
                                }
                            });
                }
            } else {
                // 检查操作类型，未明确的直接退出
                List<Uri> uriList = null;
                try {
                    // A missing or unreadable type leaves -1, and the page closes before any
                    // navigation starts.
                    mOperateType = intent.getIntExtra("intent_operate_type", -1);
                    uriList = intent.getParcelableArrayListExtra("upload_uri_list");
                } catch (Exception e) {
                    LogUtil2.d(TAG, "get extra form intent error: " + e.toString());
                }
                if (mOperateType == -1) {
                    LogUtil2.e(TAG, "Unknow operate, please check first!");
                    finish();
                    return;
                }
                if (mOperateType == 3) {
                    LogUtil2.d(TAG, "Upload start!");
                    showLoadingDialog(false, -1);
                    // An empty URI list calls finish(), but the conversion below is still
                    // scheduled.
                    if (CloudUtils.isEmpty(uriList)) {
                        LogUtil2.e(TAG, "The uniqueId should not be null!");
                        finish();
                    }
                    List<Uri> uris = uriList;
                    CloudDiskExecutorHelper.getInstance().executeOnDiskIO(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mWaitUploadUris = uris;
                                    mWaitUploadFile = SystemShareUtil.getUploadMsgFromUris(CloudApplication
                                            .appContext, uris);
                                    mDealHandler.sendEmptyMessage(DealHandler.MSG_DEAL_WAIT_UPLOAD_DATA);
                                }
                            });
                }
            }
            // A move also needs the ids being moved. Without them the page closes, because the
            // loaders could not single them out in the origin directory.
            if (mOperateType == 1) {
                List<String> operateIds = null;
                try {
                    mOriginPageId = intent.getStringExtra("origin_page_id");
                    operateIds = intent.getStringArrayListExtra("operate_ids");
                } catch (Exception e) {
                    LogUtil2.d(TAG, "get extra form intent error: " + e.toString());
                }
                if (CloudUtils.isEmpty(operateIds)) {
                    finish();
                    return;
                }
                // Copying into a HashSet drops duplicate ids.
                mSelectedIds = new HashSet<>(operateIds);
            }
        }

        // Runs even when the intent is null. mOperateType then stays 0, and the button text is set
        // to null.
        initConfirmBtnText();
    }

    /**
     * Every passed entry except the last is pushed without loading and added to the nav bar. Only
     * the last is entered through enterNavigateList, so only the target page loads. For example,
     * [root, A, B] pushes root and A, then enters and loads B. With no list, a root entity is
     * created and entered.
     */
    private void initNavigateList() {
        CloudFileEntity aimEntity = null;
        if (!CloudUtils.isEmpty(mTransNavBarEntities)) {
            int size = mTransNavBarEntities.size();
            for (int pos = 0; pos < size - 1; pos++) {
                CloudFileEntity item = mTransNavBarEntities.get(pos);
                mBrowserBackStacks.enter(item, false);
                mNavBar.enter(item.getId(), item.getTitle());
            }
            aimEntity = mTransNavBarEntities.get(size - 1);
        } else {
            aimEntity = CloudDiskSettingManager.getInstance().createRootFileEntity();
        }
        enterNavigateList(aimEntity);
    }

    /**
     * 返回一级页面
     *
     * @return 是否处理了返回路径
     */
    private boolean quitNavigateList() {
        // pressBack reports false when there is no level to go back to. onBackPressed then leaves
        // the activity.
        boolean isPressBack = mBrowserBackStacks.pressBack();
        if (!isPressBack) {
            return false;
        }
        // Refills mFileBlockItems from the revealed page's adapter before the refresh, so the
        // loader compares its result with that page's items rather than the child's.
        recoveryData();
        hidePromptView();
        refreshNavBar();
        refreshList(65536);
        return true;
    }

    private void recoveryData() {
        RecyclerView rv = mBrowserBackStacks.getCurrentRv();
        if (rv != null) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            if (adapter instanceof BaseRvAdapter) {
                swapFileBlockItems(((BaseRvAdapter) adapter).getItems());
            }
        }
    }

    private void refreshList(int loadType) {
        String pageId = getCurrentPageId();
        // Only loadType 1 goes straight to the network. 65536 and 131072 start with local data,
        // and both loaders run on the disk-IO executor.
        if (loadType == 1) {
            new NetRefreshListLoader(this, loadType)
                    .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), pageId);
        } else {
            new LocalRefreshListLoader(this, loadType)
                    .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), pageId);
        }
    }

    private void refreshNavBar() {
        CloudFileEntity fileEntity = mBrowserBackStacks.getCurrentEntity();
        if (fileEntity != null) {
            mNavBar.enter(fileEntity.getId(), fileEntity.getTitle());
        }
        // 单面板时隐藏导航栏并显示分割线
        boolean isSinglePane = mBrowserBackStacks.size() <= 1;
        mNavBar.setVisibility(isSinglePane ? View.GONE : View.VISIBLE);
        chargeDivider(isSinglePane);
    }

    private void swapFileBlockItems(List<BaseBlockItem> newItems) {
        // Clears and refills the final list instead of replacing it. Null or empty input leaves it
        // empty.
        mFileBlockItems.clear();
        if (!CloudUtils.isEmpty(newItems)) {
            mFileBlockItems.addAll(newItems);
        }
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.file_operate_enter, R.anim.file_operate_exit);

        // The back stacks are bound to the content container, and this activity receives item
        // clicks from each page's list.
        mBrowserBackStacks = new FileBrowserBackStacks<>(this, (ViewGroup) findViewById(R.id.content_container), this);

        mNavBar = (FileManagerNavView) findViewById(R.id.operate_nav_bar);
        mNavBar.setNavBarClickListener(mNavBarClickListener);

        mConfirmBtn = (TextView) findViewById(R.id.btn_confirm);

        mPromptView.setParentView((ViewGroup) findViewById(R.id.content_container));

        // 默认显示分割线
        chargeDivider(true);
        mConfirmBtn.setOnClickListener(mOnClickListener);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied after super.finish(), so every exit path (cancel, result,
        // back) uses the same animation.
        overridePendingTransition(R.anim.file_operate_enter, R.anim.file_operate_exit);
    }

    public Object[] getMoveOperateParams() {
        // The layout [type, origin page id, selected ids] is read by index and cast in both
        // loaders, on their background threads.
        return new Object[] { mOperateType, mOriginPageId, mSelectedIds };
    }

    @Override
    public void hideContent() {
        refreshNavBar();
        // ensureCurrentRvLoad runs before getCurrentRv(), so a list view exists to hide.
        mBrowserBackStacks.ensureCurrentRvLoad();
        mBrowserBackStacks.getCurrentRv().setVisibility(View.GONE);
    }

    @Override
    protected void initSupport6Style() {
        super.initSupport6Style();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        setIsTitleCenterStyle(true);
        setTitle(R.string.cd_choose_storage_page);
    }

    @Override
    protected void onActivityCreate() {
        // The handler must exist before initData, which may send or delay messages right away. For
        // a logged-out user, initData and navigation wait for the login callback, and the page
        // closes if login did not happen.
        mDealHandler = new DealHandler(this);
        if (!AccountUtils.isLogin(this)) {
            CdAccountUtils.startLoginWithInitUser(this,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!AccountUtils.isLogin(CloudFileOperateActivity.this)) {
                                finish();
                            } else {
                                initData();
                                initNavigateList();
                            }
                        }
                    });
        } else {
            initData();
            initNavigateList();
        }
    }

    @Override
    public void onBackPressed() {
        // when press back, first go back one level in the navigation.
        // if already at the top level, invoke super onBackPressed
        if (!quitNavigateList()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cloud_file_operate, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBrowserBackStacks != null) {
            // mBrowserBackStacks is null if doInitView never ran, hence the check.
            mBrowserBackStacks.destroy();
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position, long id) {
        // Logs and ignores clicks when no list view is current. That state can arise while the
        // back stack is empty.
        if (mBrowserBackStacks == null || mBrowserBackStacks.getCurrentRv() == null) {
            LogUtil2.e(TAG, "onItemClick error : mBrowserBackStacks = " + mBrowserBackStacks);
            if (mBrowserBackStacks != null) {
                LogUtil2.e(TAG, "onItemClick error : navigateList size = "
                        + mBrowserBackStacks.getNavigateList().size());
            }
            return;
        }
        BaseRvAdapter adapter = (BaseRvAdapter) mBrowserBackStacks.getCurrentRv().getAdapter();
        if (adapter == null) {
            return;
        }
        List<BaseBlockItem> blockItemList = adapter.getItems();
        if (blockItemList == null) {
            return;
        }
        // The position is looked up in the adapter's own items rather than mFileBlockItems, so it
        // matches what was drawn.
        BaseBlockItem item = blockItemList.get(position);
        // 仅目录可进入下一级
        Object object = item.getData();
        if (object instanceof CloudFileEntity) {
            CloudFileEntity fileEntity = (CloudFileEntity) object;
            // Only directories open a deeper level. Clicks on files do nothing.
            if (fileEntity.isDir()) {
                enterNavigateList(fileEntity);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cancel) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag. A later resume, for example after returning from
        // another app, closes the page if the account has logged out.
        if (mHasResume && !AccountUtils.isLogin(this)) {
            finish();
        }

        if (!mHasResume) {
            mHasResume = true;
        }
    }

    @Override
    public void showContent() {
        refreshNavBar();
        mBrowserBackStacks.ensureCurrentRvLoad();
        // The view is made visible before recoveryData copies its adapter's items into
        // mFileBlockItems.
        mBrowserBackStacks.getCurrentRv().setVisibility(View.VISIBLE);
        recoveryData();
    }

    @Override
    public void showErrorView() {
        if (!CloudDiskUtil.checkActivityIsAlive(this)) {
            return;
        }
        // When items are already on screen, a toast replaces the error page. showIfNoNetwork's
        // boolean result decides whether the server-error toast follows. An empty page gets the
        // base error view.
        if (!CloudUtils.isEmpty(mFileBlockItems)) {
            if (ToastUtils.showIfNoNetwork(this, R.string.cd_no_network)) {
                ToastUtils.showToast(this, getString(R.string.cd_server_error));
            }
        } else {
            super.showErrorView();
        }
        // The nav bar is refreshed in both branches, so it matches the back stack even after a
        // failed load.
        refreshNavBar();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_cloud_file_operate;
    }
}
