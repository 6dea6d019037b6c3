/*
 * Shows cloud-disk images one per page in a swipeable media pager and lets the user download or
 * delete the image currently on screen. A button tap first checks the network. Downloads on mobile
 * data go through a permission dialog unless that is already enabled in settings. Both actions
 * capture the current entity on the main thread, look up its stored record on the disk-IO
 * executor, then queue a download or call the batch-delete request. Each result is posted as a
 * Message to DealHandler, which on the main thread shows toasts, starts transfers or removes the
 * page.
 */
package com.nearme.clouddisk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.ToastUtils;
import com.coloros.cloud.util.WeakHandler;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.contract.callback.INetCallBack;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.response.DeleteFileDirResp;
import com.nearme.clouddisk.db.CloudDiskOriginDbHelper;
import com.nearme.clouddisk.fragment.adapter.CloudImgBrowserStrategy;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.template.activity.MediaBaseActivity;
import com.nearme.clouddisk.template.viewpager.media.MediaEntity;
import com.nearme.clouddisk.template.viewpager.media.MediaPagerAdapter;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskPathHelper;
import com.nearme.clouddisk.util.CloudDiskPreUtil;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.nearme.clouddisk.util.SupportDialogCreator;

import java.util.ArrayList;
import java.util.List;

public class CloudImgBrowserActivity extends MediaBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; when true the bottom action bar is hidden on start and toggleViewByTap
     * never shows it again.
     */
    public static final String HIDEBOTTOM = "hide_bottom";
    private static final String TAG = CloudImgBrowserActivity.class.getSimpleName();
    /**
     * Message.what codes shared by the background callbacks and DealHandler.handleMessage.
     */
    private static final int DOWNLOAD_PICTURE = 0;
    private static final int DELETE_PICTURE = 1;
    private LinearLayout mBottomView;
    /**
     * Created in loadData and nulled in onDestroy; background callbacks check it for null and log
     * instead of posting once it is gone.
     */
    private Handler mHandler;
    private NearAlertDialog mDeleteDialog;
    private boolean hideBut;
    /**
     * Built lazily by ensureGprsUseDialog and reused on later taps, like mDeleteDialog.
     */
    private NearAlertDialog mGprsUseDialog;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_cloud_img_browser;
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        super.doInitView(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to false, so the bottom bar shows unless the caller asks otherwise.
        hideBut = intent.getBooleanExtra(HIDEBOTTOM, false);
        mBottomView = (LinearLayout) findViewById(R.id.layout_bottom);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        findViewById(R.id.download_btn).setOnClickListener(this);
        if (hideBut) {
            mBottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Every exit through finish reports RESULT_OK with an empty Intent, whether or not any
        // image was deleted.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    protected MediaPagerAdapter getMediaPagerAdapter() {
        return new MediaPagerAdapter(getSupportFragmentManager(), new CloudImgBrowserStrategy());
    }

    @Override
    protected void initSupport6Style() {
        super.initSupport6Style();
        // The toolbar or its navigation icon may be absent, so the tint is applied only when both
        // exist.
        if (mToolBar != null && mToolBar.getNavigationIcon() != null) {
            mToolBar.getNavigationIcon().setTint(getColor(R.color.midasui_color_prime_tint));
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The handler exists only from here on; results arriving before this are logged, not
        // delivered.
        mHandler = new CloudImgBrowserActivity.DealHandler(this);
    }

    @Override
    public void onClick(View view) {
        // A false result from the network check stops both the download and the delete action.
        if (!ToastUtils.showIfNoNetwork(this, R.string.cloud_disk_no_network_tips)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.download_btn) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // Only TYPE_MOBILE counts as mobile data; a null active network is treated as not
            // mobile and goes straight to the download.
            boolean mobileNet = activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            // On mobile data, ask for permission first unless it was already granted
            if (mobileNet && !CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()) {
                ensureGprsUseDialog();
                CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
            } else {
                addDownLoad();
            }
        } else if (id == R.id.delete_btn) {
            ensureDeleteDialog();
            CloudDiskDialogHelper.showAlertDialog(mDeleteDialog);
            // The click is reported when the confirm dialog opens, before the user confirms.
            CloudUtils.reportResourceClick("cloud_drive_delete", "cloud_drive");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Dropping queued messages keeps pending results from reaching a destroyed activity,
            // and nulling the field makes later callbacks take their logging branch.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Both dialogs are dismissed so none stays attached to the destroyed window.
        CloudDiskDialogHelper.dismissAlertDialog(mDeleteDialog);
        CloudDiskDialogHelper.dismissAlertDialog(mGprsUseDialog);
    }

    @Override
    protected void setViewBottomMargin(int marginBottom) {
        if (mBottomView != null) {
            changeViewBottomMargin(mBottomView, marginBottom);
        }
    }

    @Override
    protected void toggleViewByTap(boolean isShow) {
        // With the hide_bottom extra set, tapping the image never brings the bar back.
        if (hideBut) {
            return;
        }
        if (mBottomView != null) {
            mBottomView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void addDownLoad() {
        CloudUtils.reportResourceClick("cloud_drive_download", "cloud_drive");
        // The entity is read on the main thread before the task is queued, so swiping to another
        // page meanwhile does not change which file is downloaded.
        MediaEntity currentEntity = getCurrentEntity(mViewPager.getCurrentItem());
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                String entityId = currentEntity.getId();
                // Runs on the disk-IO thread; when no stored record matches the id the task
                // returns quietly with no toast.
                CloudFileEntity fileEntity = CloudDiskOriginDbHelper.getInstance().queryById(entityId);
                if (fileEntity == null) {
                    return;
                }
                List<CloudFileEntity> downloadList = new ArrayList<>();
                downloadList.add(fileEntity);
                // The target directory is derived from the file's page id and passed as the
                // download's relative directory.
                String directoryPath = CloudDiskPathHelper.searchDirRelativePath(fileEntity.getPageId());
                CloudTransferManager.getInstance().downloadFileList(downloadList, directoryPath, new INetCallBack() {
                    @Override
                    public void onFailed(String msgId) {
                        Message message = Message.obtain();
                        message.what = DOWNLOAD_PICTURE;
                        // obj carries the success flag for DealHandler; arg1 stays 0 on failure.
                        message.obj = false;
                        // mHandler is read from the callback's thread and may already be null
                        // after onDestroy.
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        } else {
                            LogUtil2.warning(TAG, "downloadFileList failed msg unhandled");
                        }

                    }

                    @Override
                    public void onSuccess(int successfulNumber) {
                        Message message = Message.obtain();
                        message.what = DOWNLOAD_PICTURE;
                        message.obj = true;
                        // The queued count drives the plural toast text in DealHandler.
                        message.arg1 = successfulNumber;
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        } else {
                            LogUtil2.warning(TAG, "downloadFileList success msg unhandled");
                        }
                    }
                });
            }
        });
    }

    /**
     * Created once; the confirm listener reads the pager position when clicked, not when the
     * dialog was built.
     */
    private void ensureDeleteDialog() {
        if (mDeleteDialog == null) {
            mDeleteDialog = SupportDialogCreator.createDeleteAlertDialog(
                    this,
                    ResourceUtil.getString(R.string.cloud_disk_dialog_title_delete),
                    ResourceUtil.getString(R.string.cloud_disk_dialog_content_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Captured on the main thread for the same reason as in addDownLoad.
                            MediaEntity currentEntity = getCurrentEntity(mViewPager.getCurrentItem());
                            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                                @Override
                                public void run() {
                                    String entityId = currentEntity.getId();
                                    CloudFileEntity fileEntity = CloudDiskOriginDbHelper.getInstance().queryById(entityId);
                                    if (fileEntity == null) {
                                        return;
                                    }
                                    List<String> deleteList = new ArrayList<>();
                                    deleteList.add(entityId);
                                    // Blocking network request on the IO thread, sent with a
                                    // one-element id list under the file's page id.
                                    DeleteFileDirResp deleteFileDirResp = CloudDiskNetDataHelper.deleteFileDirByBatch(fileEntity.getPageId(), deleteList);
                                    Message message = Message.obtain();
                                    message.what = DELETE_PICTURE;
                                    // The whole response object is handed over; DealHandler casts
                                    // it back and checks isRealSuccess.
                                    message.obj = deleteFileDirResp;
                                    if (mHandler != null) {
                                        mHandler.sendMessage(message);
                                    } else {
                                        LogUtil2.warning(TAG, "delete picture msg unhandled");
                                    }
                                }
                            });
                        }
                    }
            );
        }
    }

    private void ensureGprsUseDialog() {
        if (mGprsUseDialog == null) {
            mGprsUseDialog = CloudDiskDialogHelper.createDialogMobilePermission(this, new CloudDiskDialogHelper.MobilePermissionDialogListener() {
                @Override
                public void onClickListener(boolean isAllow, boolean dontShowAgain) {
                    // Only an allow choice acts: the download starts, then the mobile-transfer
                    // preference is stored as true in the application context.
                    if (isAllow) {
                        addDownLoad();
                        CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext(), true);
                    }
                }
            });
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the outer activity; the
     * WeakHandler base passes the activity into handleMessage as a non-null argument.
     */
    private static class DealHandler extends WeakHandler<CloudImgBrowserActivity> {

        public DealHandler(CloudImgBrowserActivity t) {
            super(t);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull CloudImgBrowserActivity cloudImgBrowserActivity) {
            // A message can arrive while the activity is finishing; UI work is skipped then.
            if (!CloudDiskUtil.checkActivityIsAlive(cloudImgBrowserActivity)) {
                return;
            }
            switch (msg.what) {
                case DELETE_PICTURE:
                    DeleteFileDirResp resp = (DeleteFileDirResp) msg.obj;
                    // On real success the shown page is removed from the pager; otherwise the
                    // response decides whether to toast its error.
                    if (resp.isRealSuccess()) {
                        cloudImgBrowserActivity.deleteCurrentPage();
                    } else {
                        resp.showErrMsgToastIfNeed(cloudImgBrowserActivity);
                    }
                    break;
                case DOWNLOAD_PICTURE:
                    // Unboxes the Boolean set by onSuccess or onFailed; both always set obj.
                    boolean success = (boolean) msg.obj;
                    int successCounts = msg.arg1;
                    if (success) {
                        ToastUtils.showToast(cloudImgBrowserActivity.getApplicationContext(),
                                ResourceUtil.getQuantityString(R.plurals.cloud_disk_toast_add_download_list_success, successCounts, successCounts));
                        // Queuing only adds to the transfer list; beginDownload then starts the
                        // transfer.
                        CloudTransferManager.getInstance().beginDownload();
                    } else {
                        ToastUtils.showToastById(cloudImgBrowserActivity.getApplicationContext(), R.string.cloud_disk_toast_add_download_list_fail);
                    }
                    break;
            }
        }


    }
}
