/*
 * Buffers transfer entities whose display must change, each with a change type, and applies them
 * in one pass to the shown lists when those lists are next refreshed. Callers record changes with
 * addDirtyData, check isDirty, and later hand both adapter lists to processDirtyData, which
 * rewrites or moves the matching entries and then empties the buffer. A full-refresh flag runs
 * alongside it: turning the flag on discards every buffered change and schedules a 5000 ms timeout
 * on a Handler that turns it off again, while processing or turning it off cancels that timeout.
 * Every public method synchronizes on the instance, so the timeout callback and callers share one
 * lock.
 */
package com.nearme.clouddisk.fragment;

import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferType;
import android.os.Handler;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 脏数据管理器
 * 作用:把脏数据缓存起来,等刷新列表的时候再进行处理
 */

public class DirtyDataManager {
    private final static String TAG = "DirtyDataManager";
    /**
     * 全量刷新的超时时间
     */
    private final static int DELAY_TIMEOUT = 5000;

    /**
     * 是否正在全量刷新
     */
    private boolean mRefreshAll = false;
    /**
     * 保存缓存的脏数据及其类型
     */
    private HashMap<CloudFileTransEntity, Integer> mDirtyMap = new HashMap<>();

    private Handler mHandler;

    public DirtyDataManager() {
        // The no-argument Handler binds to the Looper of the thread that builds this manager, so
        // construction must happen on a thread that has one, and the timeout later runs on that
        // thread.
        mHandler = new Handler();
    }

    /**
     * 增加脏数据
     *
     * @param model 脏数据
     * @param type 脏数据类型
     */
    public synchronized void addDirtyData(CloudFileTransEntity model, int type) {
        LogUtil2.debug(TAG, "addDirtyData : " + model.getTitle() + "; type = " + type);
        // An entity that is already present, by its equals and hashCode, keeps a single entry
        // whose type is replaced, so only the latest change recorded for it is applied.
        mDirtyMap.put(model, type);
    }

    /**
     * List中是否存在脏数据
     *
     * @return 是否存在脏数据
     */
    public synchronized boolean isDirty() {
        return !mDirtyMap.isEmpty();
    }

    /**
     * 是否正在刷新所有文件
     *
     * @return 是否正在全量刷新
     */
    public synchronized boolean isRefreshingAll() {
        return mRefreshAll;
    }

    /**
     * 更新当前列表的脏数据
     *
     * @param adapterList 当前显示列表
     * @param adapterListTemp 当前显示列表的另一个列表
     */
    public synchronized void processDirtyData(List<CloudFileTransEntity> adapterList, List<CloudFileTransEntity> adapterListTemp) {
        LogUtil2.debug(TAG, "processDirtyData start");
        // HashMap iteration order is unspecified, so when several entities move, their order at
        // the head of adapterListTemp does not follow the order they were added.
        for (CloudFileTransEntity model : mDirtyMap.keySet()) {
            int type = mDirtyMap.get(model);
            switch (type) {
                case CloudTransferManager.REFRESH_CHANGE_POSITION:
                    // 从当前列表移到另一个列表的开头
                    for (int i = 0; i < adapterList.size(); i++) {
                        CloudFileTransEntity tempModel = adapterList.get(i);
                        if (tempModel.get_id() != model.get_id()) {
                            continue;
                        }
                        // Only the first entry with the same id is handled: its selection state is
                        // copied onto the new model before the displayed copy is removed, and the
                        // break stops the scan right after the removal.
                        model.setIsChoose(tempModel.getIsChoose());
                        model.setChooseType(tempModel.getChooseType());
                        adapterList.remove(tempModel);
                        adapterListTemp.add(0, model);
                        LogUtil2.debug(TAG, "processDirtyData REFRESH_CHANGE_POSITION : " + model.getTitle());
                        break;
                    }
                    break;
                case CloudTransferManager.REFRESH_SAVE_SRC_FAIL:
                case CloudTransferManager.REFRESH_OTHER_ERROR:
                    for (int i = 0; i < adapterList.size(); i++) {
                        if (adapterList.get(i).get_id() == model.get_id()) {
                            // A failed upload has its apply id cleared before it replaces the
                            // displayed entry; other transfer types keep theirs.
                            if (model.getTransferType() == TransferType.TYPE_UPLOAD) {
                                model.setApplyId(null);
                            }
                            adapterList.set(i, model);
                            LogUtil2.debug(TAG, "processDirtyData update ERROR : " + model.getTitle());
                            break;
                        }
                    }
                    break;
                default:
                    // Any other type replaces the displayed entry that has the same id; an entity
                    // with no match in adapterList is dropped without effect.
                    for (int i = 0; i < adapterList.size(); i++) {
                        if (adapterList.get(i).get_id() == model.get_id()) {
                            adapterList.set(i, model);
                            LogUtil2.debug(TAG, "processDirtyData update DEFAULT : " + model.getTitle());
                            break;
                        }
                    }
                    break;
            }
        }
        // The map is cleared only after the loop, since clearing it while iterating its key set
        // would throw ConcurrentModificationException; ending the full refresh also cancels the
        // pending timeout.
        mDirtyMap.clear();
        setRefreshingAll(false);
    }

    /**
     * 设置是否处在全量刷新:
     * 进入时清空缓存的脏数据并开始超时计时;
     * 退出时取消超时计时
     * @param bool 是否处在全量刷新
     */
    public synchronized void setRefreshingAll(boolean bool) {
        mRefreshAll = bool;
        if (bool) {
            mDirtyMap.clear();
            // Removing before posting makes a repeated call restart the 5000 ms window rather than
            // queue a second timeout.
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, DELAY_TIMEOUT);
        } else {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
    }

    /**
     * 全量刷新超时后退出全量刷新状态
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil2.debug(TAG, "mTimeoutRunnable setRefreshingAll false");
            // Runs on the Handler's thread and takes the instance lock through setRefreshingAll,
            // so it cannot interleave with processDirtyData.
            setRefreshingAll(false);
        }
    };

}
