/*
 * Serves as the single entry point through which switch changes reach SwitchStateHelper. Each
 * single-switch callback wraps its value in an otherwise empty SwitchStateParams and hands it to
 * modifySwitchState. Gallery changes are instead debounced on the helper's thread and resolved
 * later by SwitchStateMessageCallback. The find-phone observer and the daily download also route
 * through here, and isValueChanged and isGalleryAllClosed serve the message callback.
 */
package com.coloros.cloud.switchstate;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.LogUtil2;

public class SwitchStateManager implements SwitchStateListener {
    private static final String TAG = "SwitchStateExceptionHandingManager";
    static final int MSG_CHANGE_UPLOAD = 1000;
    private static SwitchStateManager instance;
    Context context = AppComponentImpl.getInstance().getContext();

    private Handler handler;
    /**
     * Field initializers run before the constructor body, so the helper and its started thread
     * already exist when the constructor reads its looper.
     */
    final SwitchStateHelper syncHelper = new SwitchStateHelper();

    private SwitchStateManager() {
        HandlerThread thread = syncHelper.getHandlerThread();
        // This shares the helper's looper, so gallery messages and retry messages run one at a
        // time on the same thread.
        handler = new Handler(thread.getLooper(), new SwitchStateMessageCallback(this));
    }

    // 获取单例
    public static synchronized SwitchStateManager getInstance() {
        if (instance == null) {
            synchronized (SwitchStateHelper.class) {
                if (instance == null) {
                    instance = new SwitchStateManager();
                }
            }
        }
        return instance;
    }

    public SwitchStateHelper getSyncHelper() {
        return syncHelper;
    }

    public void onFindPhoneSwitchChanged(int newValue) {
        LogUtil2.debug(TAG, "onFindPhoneSwitchStateChange:" + newValue);
        //找回手机开关
        SwitchStateParams params = new SwitchStateParams();
        params.setFindPhone(newValue);
        syncHelper.modifySwitchState(params);
    }

    public void startDailySync() {
        LogUtil2.debug(TAG, "startDailyQuest");
        this.syncHelper.requestDownload();
    }

    public void onTimingBackupChanged(int newValue) {
        LogUtil2.debug(TAG, "onTimingBackupSwitchChange:" + newValue);
        //定时备份开关
        SwitchStateParams params = new SwitchStateParams();
        params.setTimingBackup(newValue);
        syncHelper.modifySwitchState(params);
    }

    public void onWifiChanged(int newValue) {
        LogUtil2.debug(TAG, "onWifiSwitchStateChange:" + newValue);
        //仅Wi-Fi下同步开关
        SwitchStateParams params = new SwitchStateParams();
        params.setWifi(newValue);
        syncHelper.modifySwitchState(params);
    }

    public void clearDbState() {
        LogUtil2.debug(TAG, "clearDbSwitchState");
        syncHelper.clearLocalSwitchState();
    }

    public void onContactChanged(int newValue) {
        LogUtil2.debug(TAG, "onContactSwitchStateChange:" + newValue);
        //联系人开关
        SwitchStateParams params = new SwitchStateParams();
        params.setContact(newValue);
        syncHelper.modifySwitchState(params);
    }

    public void onNoteChanged(int newValue) {
        LogUtil2.debug(TAG, "onNoteSwitchStateChange:" + newValue);
        //便签开关
        SwitchStateParams params = new SwitchStateParams();
        params.setNote(newValue);
        syncHelper.modifySwitchState(params);
    }

    public void registerFindPhoneStateObserver(Context context) {
        LogUtil2.info(TAG, "registerFindPhoneStateChangedReceiver start.");
        // Every call starts another thread and registers another observer. notifyForDescendants is
        // true, so changes under the setting's URI also notify.
        final HandlerThread handlerThread = new HandlerThread("find_phone_status_receiver_thread");
        handlerThread.start();
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("findmyphone_switch"), true,
                new FindPhoneStateObserver(this, new Handler(handlerThread.getLooper()), context));
    }

    public void onGalleryChanged() {
        LogUtil2.debug(TAG, "onGallerySwitchStateChange: add task");
        // Each call cancels the pending message and restarts the 10 s delay, so a burst of gallery
        // changes yields one check 10 s after the last one. forceSync stays true until that check
        // runs.
        handler.removeMessages(MSG_CHANGE_UPLOAD);
        handler.sendEmptyMessageDelayed(MSG_CHANGE_UPLOAD, 10000L);
        syncHelper.setForceSync(true);
    }

    public void onCalendarChanged(int newValue) {
        LogUtil2.debug(TAG, "onCalendarSwitchStateChange:" + newValue);
        //日历开关
        SwitchStateParams params = new SwitchStateParams();
        params.setCalendar(newValue);
        syncHelper.modifySwitchState(params);
    }

    public void onBookmarkChanged(int newValue) {
        LogUtil2.debug(TAG, "onBookmarkSwitchStateChange:" + newValue);
        //书签开关
        SwitchStateParams params = new SwitchStateParams();
        params.setBookmark(newValue);
        syncHelper.modifySwitchState(params);
    }

    /**
     * Returns false when the stored value is null, so a missing stored field never counts as a
     * change. Otherwise any difference counts, including a null local value against a stored one.
     * Example: a local 1 against a stored 0 gives true.
     */
    final boolean isValueChanged(Integer local, Integer intent) {
        if (intent == null) {
            return false;
        }
        return !intent.equals(local);
    }

    /**
     * Closed means gallery, gallerySlimming, galleryGprs and galleryShareAtlas are not 1, and
     * galleryBackupFile is not 0. Any other value, such as 2, also counts as closed.
     */
    final boolean isGalleryAllClosed(int gallery, int galleryBackupFile, int gallerySlimming, int galleryGprs, int galleryShareAtlas) {
        if (gallery == 1) {
            return false;
        }
        if (galleryBackupFile == 0) {
            return false;
        }
        if (gallerySlimming == 1) {
            return false;
        }
        if (galleryGprs == 1) {
            return false;
        }
        if (galleryShareAtlas == 1) {
            return false;
        }
        return true;
    }
}
