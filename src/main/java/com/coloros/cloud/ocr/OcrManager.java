/*
 * Schedules background OCR recovery and dictionary updates for one target package: the gallery, or
 * the SDK demo when useTestModule is set. Callers get the single instance from getInstance and
 * call requestOcrData or requestDictionaryData. Each request passes a chain of guards, then builds
 * its agent proxy once in a synchronized init method. It then creates one reusable Runnable and
 * hands it to ThreadUtils.runInBackground unless the agent reports it is busy. The tasks read the
 * manager's agent fields when they run; release destroys and nulls both agents, and the next
 * request builds fresh ones.
 */
package com.coloros.cloud.ocr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;

public class OcrManager {

    /**
     * Metadata key looked up on the target service; a non-empty string value under it is what
     * makes isModuleAvailable return true.
     */
    private static final String KEY_MODULE = "module";

    // When true, the agents talk to the SDK demo package instead of the gallery
    private static final Boolean useTestModule = Boolean.valueOf(false);
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile OcrManager instance = null;
    /**
     * Guards only the lazy creation of ocrRecoveryTask, not the agent or its work.
     */
    private final Object ocrLock = new Object();
    /**
     * Package-private so OcrRequestTask can reach it; null until the first request that passes
     * every guard, and again after release.
     */
    OcrAgentProxy ocrAgent;
    private Context context = AppComponentImpl.getInstance().getContext();
    private final Object dictionaryLock = new Object();
    DictionaryUpdateAgentProxy dictionaryAgent;
    /**
     * Created once under ocrLock and resubmitted on each later request, so every run shares the
     * same Runnable object.
     */
    private volatile Runnable ocrRecoveryTask;
    private volatile Runnable dictionaryRequestTask;

    /**
     * Builds the proxy only when none exists, but grants the dictionary data URI to the target
     * package on every call, including calls that reuse an existing agent.
     */
    private synchronized void initDictionaryAgent() {
        if (this.dictionaryAgent == null) {
            if (useTestModule.booleanValue()) {
                this.dictionaryAgent = new DictionaryUpdateAgentProxy("com.oppo.ocloudsdkdemo", "com.coloros.cloud.OPPO_DICT_MODULE", "test_demo");
            } else {
                this.dictionaryAgent = new DictionaryUpdateAgentProxy("com.coloros.gallery3d", "com.coloros.cloud.OPPO_DICT_MODULE", "album");
            }
        }
        if (useTestModule.booleanValue()) {
            CloudUtils2.grantDictDataUri(AppComponentImpl.getInstance().getContext(), "com.oppo.ocloudsdkdemo", "test_demo");
        } else {
            CloudUtils2.grantDictDataUri(AppComponentImpl.getInstance().getContext(), "com.coloros.gallery3d", "album");
        }
    }

    /**
     * Same pattern as initDictionaryAgent for the OCR module: the proxy is created once, while
     * grantOcrDataUri runs on every call.
     */
    private synchronized void initOcrAgent() {
        if (this.ocrAgent == null) {
            if (useTestModule.booleanValue()) {
                this.ocrAgent = new OcrAgentProxy("com.oppo.ocloudsdkdemo", "com.coloros.cloud.OPPO_OCR_MODULE", "test_demo");
            } else {
                this.ocrAgent = new OcrAgentProxy("com.coloros.gallery3d", "com.coloros.cloud.OPPO_OCR_MODULE", "album");
            }
        }
        if (useTestModule.booleanValue()) {
            CloudUtils2.grantOcrDataUri(AppComponentImpl.getInstance().getContext(), "com.oppo.ocloudsdkdemo", "test_demo");
        } else {
            CloudUtils2.grantOcrDataUri(AppComponentImpl.getInstance().getContext(), "com.coloros.gallery3d", "album");
        }
    }

    /**
     * Guards run in this order: export-build flag, agent already updating, dictionary module
     * resolvable, auto-sync enabled for "album". Only after all four pass is the agent created, so
     * a target without the module never gets an agent or a URI grant.
     */
    public void requestDictionaryData() {
        LogUtil2.debug("OCR.OcrManager", " === requestDictionaryData(). ");
        if (RuntimeEnvironment.isOppoExp) {
            LogUtil2.debug("OCR.OcrManager", "requestDictionaryData() sIsOppoExp is true. return ");
            return;
        }
        // This busy check can only fire once an agent exists; with a null agent it falls through
        // to the module check.
        if (this.dictionaryAgent != null && this.dictionaryAgent.isUpdating()) {
            LogUtil2.debug("OCR.OcrManager", "isDictUpdateRunning == true. ");
        } else if (!isModuleAvailable("com.coloros.cloud.OPPO_DICT_MODULE")) {
            LogUtil2.debug("OCR.OcrManager", "isAlbumSupportOcr == false. ");
        } else if (!PrefUtils.isAgentAutoSyncEnabled(this.context, "album")) {
            LogUtil2.debug("OCR.OcrManager", "isAgentAutoSyncEnabled == false. ");
        } else {
            initDictionaryAgent();
            if (this.dictionaryRequestTask == null) {
                synchronized (this.dictionaryLock) {
                    if (this.dictionaryRequestTask == null) {
                        this.dictionaryRequestTask = new DictionaryRequestTask(this);
                    }
                }
            }
            // Checked again after init because the first check is skipped while the agent is still
            // null; if an update is running, nothing is queued.
            if (this.dictionaryAgent.isUpdating()) {
                LogUtil2.debug("OCR.OcrManager", "isDictUpdateRunning == true. ");
            } else {
                ThreadUtils.runInBackground(this.dictionaryRequestTask);
            }
        }
    }

    /**
     * Mirrors requestDictionaryData for OCR recovery, with the same guard order and the same
     * two-stage busy check around initOcrAgent.
     */
    public void requestOcrData() {
        LogUtil2.debug("OCR.OcrManager", " === requestOcrData(). ");
        if (RuntimeEnvironment.isOppoExp) {
            LogUtil2.debug("OCR.OcrManager", "requestOcrData() sIsOppoExp is true. return ");
        } else if (this.ocrAgent != null && this.ocrAgent.isRecovering()) {
            LogUtil2.debug("OCR.OcrManager", "isRecoveryRunning == true. ");
        } else if (!isModuleAvailable("com.coloros.cloud.OPPO_OCR_MODULE")) {
            LogUtil2.debug("OCR.OcrManager", "isAlbumSupportOcr == false. ");
        } else if (!PrefUtils.isAgentAutoSyncEnabled(this.context, "album")) {
            LogUtil2.debug("OCR.OcrManager", "isAgentAutoSyncEnabled == false. ");
        } else {
            initOcrAgent();
            if (this.ocrRecoveryTask == null) {
                synchronized (this.ocrLock) {
                    if (this.ocrRecoveryTask == null) {
                        this.ocrRecoveryTask = new OcrRequestTask(this);
                    }
                }
            }
            if (this.ocrAgent.isRecovering()) {
                LogUtil2.debug("OCR.OcrManager", "isRecoveryRunning == true. ");
            } else {
                ThreadUtils.runInBackground(this.ocrRecoveryTask);
            }
        }
    }

    /**
     * Double-checked locking on the class: the synchronized block is entered only while instance
     * is still null, so exactly one OcrManager is created.
     */
    public static OcrManager getInstance() {
        if (instance == null) {
            synchronized (OcrManager.class) {
                if (instance == null) {
                    instance = new OcrManager();
                }
            }
        }
        return instance;
    }

    /**
     * Destroys each existing agent and nulls the field, so the next request goes through init
     * again and builds a new proxy.
     */
    public void release() {
        if (this.ocrAgent != null) {
            this.ocrAgent.destroyAgent();
            this.ocrAgent = null;
        }
        if (this.dictionaryAgent != null) {
            this.dictionaryAgent.destroyAgent();
            this.dictionaryAgent = null;
        }
    }

    /**
     * Returns true only when a service for the action resolves inside the target package and its
     * metadata holds a non-empty "module" string. For example, metadata module="ocr" gives true,
     * while missing metadata leaves mModule null and gives false.
     */
    private boolean isModuleAvailable(String action) {
        String mModule = null;
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        Intent intent = new Intent(action);
        if (useTestModule.booleanValue()) {
            intent.setPackage("com.oppo.ocloudsdkdemo");
        } else {
            intent.setPackage("com.coloros.gallery3d");
        }
        // Without GET_META_DATA, serviceInfo.metaData would be null and the check would always
        // fail.
        ResolveInfo resolveInfo = this.context.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA);
        // Any null along resolveInfo, serviceInfo or metaData leaves mModule null, which the empty
        // check below turns into false.
        if (!(resolveInfo == null || resolveInfo.serviceInfo == null || resolveInfo.serviceInfo.metaData == null)) {
            mModule = resolveInfo.serviceInfo.metaData.getString(KEY_MODULE);
            LogUtil2.debug("OCR.OcrManager", "createOcrAgentBuilder outer module = " + mModule);
        }
        if (TextUtils.isEmpty(mModule)) {
            return false;
        }
        return true;
    }
}
