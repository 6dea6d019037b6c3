/*
 * Handles push messages for the "ai" module by starting gallery clustering steps or refreshing OCR
 * data. Four guards run first, in this order: the account must be logged in, gallery sync must be
 * on, a network must be connected, and the message must be non-null. A failing guard logs and
 * returns. Module and op are read only after all four pass.
 */
package com.coloros.cloud.push;

import text.LogHelper;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.ocr.OcrManager;
import com.coloros.cloud.util.LogUtil2;
import com.oppo.ocloud.album.cluster.ClusterManager;

/**
 * @Description AiPushParser
 */
public class AiPushHandler implements PushMessageHandler {
    private static String tag = "PushService.AiPushParser";

    @Override
    public void processPushMessage(CloudMessage cloudMessage) {
        LogHelper.debugObject("processPushMessage cloudMessage->", cloudMessage, tag);
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.debug(tag, "isLogin == false, do nothing.");
            return;
        }

        if (!RuntimeEnvironment.isGallerySyncOpen()) {
            LogUtil2.debug(tag, "isGalleryBackup == false, do nothing.");
            return;
        }

        if (!CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
            LogUtil2.debug(tag, "isNetworkConnected == false, do nothing.");
            return;
        }

        if (null == cloudMessage) {
            LogUtil2.debug(tag, "null == cloudMessage, do nothing.");
            return;
        }

        // Messages for other modules are ignored, and an unknown ai op is only logged.
        if ("ai".equals(cloudMessage.getModule())) {
            String op = cloudMessage.getOp();
            LogUtil2.debug(tag, "AiPushParser SptDataMessage OP-> " + op);
            if ("cluster_start".equals(op)) {
                ClusterManager.getInstance().sendTriggerClusterBroadcastBegin("push");
            } else if ("cluster_finish".equals(op)) {
                ClusterManager.getInstance().sendGetClusterResultBroadcastBegin("push");
            } else if ("scene_ocr_new_version".equals(op)) {
                // For a new OCR version both requests are issued, the data first and then the
                // dictionary.
                OcrManager.getInstance().requestOcrData();
                OcrManager.getInstance().requestDictionaryData();
            }
        }
    }
}
