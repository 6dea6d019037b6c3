/*
 * Drives a restore screen: loadData, deleteForever and recover start background tasks, and each
 * task callback is turned into a Message for a Handler that updates the view. Results cross
 * threads only through that Handler, so view calls run on the Handler's looper rather than on the
 * disk-IO thread. Each operation first shows a loading view or dialog, and the handler hides the
 * dialog on delete and recover outcomes. A view must be attached before deleteForever or recover,
 * and it must be an Activity for the toast paths.
 */
package com.nearme.clouddisk.presenter;

import com.coloros.cloud.R;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.coloros.cloud.util.ToastUtils;
import com.nearme.clouddisk.contract.RestoreContract;
import com.nearme.clouddisk.contract.callback.IRestoreCallBack;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.task.LoadRestoreDataTask;
import com.nearme.clouddisk.manager.task.RecoveryAndDeleteTask;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class RestorePresenter extends BasePresenter<RestoreContract.IView, RestoreContract.IModel> {
    /**
     * Message codes for RestoreHandler; the worker callbacks pick one and handleMessage switches
     * on it.
     */
    private static final int MSG_LOAD_NET_DATA = 0;
    private static final int MSG_SHOW_EMPTY = 1;
    private static final int MSG_DELETE_SUCCESS = 2;
    private static final int MSG_RECOVERY_SUCCESS = 3;
    private static final int MSG_DELETE_RECOVERY_FAILED = 4;
    public static final String ROOT_PAGE = "0";
    /**
     * Built together with the presenter, so it is bound to the looper of the thread that
     * constructs the presenter.
     */
    private RestoreHandler mHandler = new RestoreHandler(this);

    /**
     * Static, with a weak reference, so queued messages do not keep the presenter reachable; a
     * message that arrives after the presenter is collected or the view is detached is dropped.
     */
    private static class RestoreHandler extends Handler {
        private final WeakReference<RestorePresenter> reference;

        public RestoreHandler(RestorePresenter presenter) {
            reference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            RestorePresenter presenter = reference.get();
            if (presenter == null) {
                return;
            }
            RestoreContract.IView view = presenter.getView();
            if (view == null) {
                return;
            }
            // Runs for every message, so MSG_SHOW_EMPTY first shows the content view and then
            // switches to the empty view.
            view.showContentView();
            switch (msg.what) {
                case MSG_LOAD_NET_DATA:
                    List<? extends BaseBlockItem> data = (List<? extends BaseBlockItem>) msg.obj;
                    view.showContentView();
                    presenter.getView().reFreshRcy(data);
                    break;
                case MSG_SHOW_EMPTY:
                    view.showEmptyView();
                    break;
                case MSG_DELETE_SUCCESS:
                    view.hideLoadingDialog();
                    view.deleteAfter();
                    break;
                case MSG_RECOVERY_SUCCESS:
                    view.hideLoadingDialog();
                    Object o = msg.obj;
                    if (o != null && o instanceof String) {
                        // The count arrives as text from sendStringMessage: count 3 becomes "3",
                        // parses back to 3 and shows the plural message, while "0" shows the
                        // source-missing string.
                        int count = Integer.parseInt((String) o);
                        if (count > 0) {
                            ToastUtils.showToast(((Activity) view), ResourceUtil
                                    .getQuantityString(R.plurals.cloud_disk_restored_count, count, count));
                        } else {
                            ToastUtils.showToast(((Activity) view), ResourceUtil.getString(R.string.cd_src_not_exist));
                        }

                    }
                    // Called whether or not a count string was attached.
                    view.recoverAfter();
                    break;
                case MSG_DELETE_RECOVERY_FAILED:
                    view.hideLoadingDialog();
                    o = msg.obj;
                    if (o != null && o instanceof String) {
                        String desc = ((String) o);
                        ToastUtils.showToast(((Activity) view), desc);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    public void loadData() {
        if (getView() == null) {
            return;
        }
        getView().showLoadingView();
        // The task reports through this callback: a list goes to MSG_LOAD_NET_DATA, and any
        // failure shows the empty view without displaying the description.
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new LoadRestoreDataTask(new IRestoreCallBack() {
            @Override
            public void onSuccess(List<? extends BaseBlockItem> result) {
                Message message = Message.obtain();
                message.what = MSG_LOAD_NET_DATA;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int count) {

            }

            @Override
            public void onFailed(String desc) {
                sendStringMessage(MSG_SHOW_EMPTY, desc);
            }
        }, 1));
    }

    public void deleteForever(List<CloudFileEntity> dataList) {
        getView().showLoadingDialog(true, R.string.cd_delete_ing);
        // deleteForever passes true as the last task argument and recover passes false; a delete
        // success carries no count, so the handler only hides the dialog and calls deleteAfter.
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new RecoveryAndDeleteTask(new IRestoreCallBack() {
            @Override
            public void onSuccess(List<? extends BaseBlockItem> result) {

            }

            @Override
            public void onSuccess(int count) {
                mHandler.sendEmptyMessage(MSG_DELETE_SUCCESS);
            }

            @Override
            public void onFailed(String desc) {
                sendStringMessage(MSG_DELETE_RECOVERY_FAILED, desc);
            }
        }, dataList, true));
    }

    public void recover(List<CloudFileEntity> dataList) {
        getView().showLoadingDialog(true, R.string.cd_recovry_ing);
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new RecoveryAndDeleteTask(new IRestoreCallBack() {
            @Override
            public void onSuccess(List<? extends BaseBlockItem> result) {

            }

            @Override
            public void onSuccess(int count) {
                // The count is sent as a String so it can share sendStringMessage with the failure
                // path.
                sendStringMessage(MSG_RECOVERY_SUCCESS, String.valueOf(count));
            }

            @Override
            public void onFailed(String desc) {
                sendStringMessage(MSG_DELETE_RECOVERY_FAILED, desc);
            }
        }, dataList, false));
    }

    /**
     * Message.obtain reuses a pooled message instead of allocating a new one on each call.
     */
    private void sendStringMessage(int what, String desc) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = desc;
        mHandler.sendMessage(message);
    }
}
