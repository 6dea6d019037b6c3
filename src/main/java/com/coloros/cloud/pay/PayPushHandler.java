/*
 * Handles "pay" and "expire" push messages. For each one it fetches the expire-order content in
 * the background, then, if that content is non-empty, opens a dialog showing it. The dialog's
 * expire flag is true only for "expire"; other ops and null messages are ignored.
 */
package com.coloros.cloud.pay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.push.PushMessageHandler;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;

public class PayPushHandler implements PushMessageHandler {

    /**
     * The task keeps the push op as type, so onPostExecute can tell "pay" from "expire".
     */
    private class ExpireOrderTask extends AsyncTask<String, Void, String> {
        private String type;

        public ExpireOrderTask(String type) {
            this.type = type;
        }

        /**
         * Runs on a background thread and ignores params. It returns null when the request failed
         * or the reply had no data, and onPostExecute treats that like empty content.
         */
        protected String doInBackground(String... params) {
            ExpireOrder localExpireOrder = PayManager.getExpireOrder(AppComponentImpl.getInstance());
            LogUtil2.debug("PayParser", "doInBackground--order:" + localExpireOrder);
            if (localExpireOrder == null || localExpireOrder.getData() == null) {
                return null;
            }
            return localExpireOrder.getData().getContent();
        }

        /**
         * Runs on the main thread; TextUtils.isEmpty also covers the null returned on failure, so
         * no dialog opens in that case.
         */
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                boolean isExpire;
                if ("expire".equals(this.type)) {
                    isExpire = true;
                } else {
                    isExpire = false;
                }
                Bundle bundle = new Bundle();
                // KEY_TYPE names the dialog kind, and the same string is reused as the key for the
                // expire flag.
                bundle.putString("KEY_TYPE", "SERVER_SPACE_IS_EXPIRE");
                bundle.putString("KEY_MSG", result);
                bundle.putBoolean("SERVER_SPACE_IS_EXPIRE", isExpire);
                CommonJumpHelper.jumpToDialog(bundle, AppComponentImpl.getInstance().getContext());
            }
        }
    }

    /**
     * Each matching push starts a new task, so two quick pushes fetch twice and may open two
     * dialogs.
     */
    public void processPushMessage(CloudMessage cloudMessage) {
        LogUtil2.debug("PayParser", "processPushMessage--cloudMessage->" + cloudMessage);
        if (cloudMessage == null) {
            return;
        }
        if ("pay".equals(cloudMessage.getOp())) {
            new ExpireOrderTask("pay").execute(new String[0]);
        } else if ("expire".equals(cloudMessage.getOp())) {
            new ExpireOrderTask("expire").execute(new String[0]);
        }
    }
}
