package com.coloros.cloud.utils.recall;

import android.app.Service;

import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.mcssdk.model.TransmitMessage;

import okhttp3.Response;

/**
 * Handles the cloud's recall push (module "recall"): it answers the server's recall request with
 * the recall data call and logs the outcome.
 */
public class CloudRecallManager {
    private static final String TAG = "CloudRecallManager";
    private static final CloudRecallManager INSTANCE = new CloudRecallManager();

    private CloudRecallManager() {
    }

    public static CloudRecallManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on a background thread (the push dispatch task); network faults are logged.
     */
    public void handlePush(Service service, TransmitMessage message) {
        if (message == null) {
            return;
        }
        Response response = null;
        try {
            response = CloudUtils3.postRecallData(message.getContent());
            LogUtil2.info(TAG, "handlePush response code = " + response.code());
        } catch (Exception e) {
            LogUtil2.error(TAG, "handlePush failed: " + e.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
