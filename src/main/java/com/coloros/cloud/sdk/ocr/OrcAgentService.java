/*
 * Agent service for OCR data recovery, built the same way as the dictionary agent. init puts one
 * OcrWorkHandler on each background thread, places a MessengerHandler on the main looper in front
 * of them, and wraps it in mMessenger. Each work handler maps a message code to the login, logout,
 * recovery start, server processing, recovery end or cancel hook, and replies with the hook's
 * Bundle when arg1 is 1.
 */
package com.coloros.cloud.sdk.ocr;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.StaticHandler;

public abstract class OrcAgentService extends BaseAgentService {

    @Override
    protected void init() {
        OcrWorkHandler asyncHandler = new OrcAgentService.OcrWorkHandler(this, mAsyncThread.getLooper());
        OcrWorkHandler syncHandler = new OrcAgentService.OcrWorkHandler(this, mSyncThread.getLooper());
        mHandler = new MessengerHandler(this, getMainLooper(), asyncHandler, syncHandler);
        mMessenger = new Messenger(mHandler);
    }

    /**
     * Packs three server versions as longs, the two client SDK versions as strings and the package
     * version as a long into a new Bundle under fixed keys.
     */
    protected Bundle createStartResult(final long sceneOcrVersion, final long OCRSDKVersion,
                                       final long sceneSDKVersion, final String clientOCRSDKVersion,
                                       final String clientSceneSDKVersion, final long packageVersion) {
        Bundle bundle = new Bundle();
        bundle.putLong("server_scene_ocr_version", sceneOcrVersion);
        bundle.putLong("server_ocr_sdk_version", OCRSDKVersion);
        bundle.putLong("server_scene_sdk_version", sceneSDKVersion);
        bundle.putString("client_ocr_sdk_version", clientOCRSDKVersion);
        bundle.putString("client_scene_sdk_version", clientSceneSDKVersion);
        bundle.putLong("package_version", packageVersion);
        return bundle;
    }




    protected abstract Bundle onOcrDataRecoveryStart(final Bundle paramsBundle, final Account account);

    protected abstract void onOcrDataRecoveryEnd(final Bundle paramsBundle, final Account account);

    protected abstract Bundle processRecoveryOcrDataFromServer(final Bundle paramsBundle, final Account account);

    protected static class OcrWorkHandler extends StaticHandler<OrcAgentService> {

        public OcrWorkHandler(OrcAgentService ctx, Looper looper) {
            super(ctx, looper);
        }

        @Override
        protected void handleMessage(Message msg, OrcAgentService ctx) {
            Messenger messenger = msg.replyTo;
            Bundle paramsBundle = msg.getData();
            // Set before reading the Account parcel so its class can be resolved.
            paramsBundle.setClassLoader(OcrWorkHandler.class.getClassLoader());
            Account account = paramsBundle.getParcelable("account");
            Bundle result = new Bundle();
            // Codes 19 and 20 take their reply Bundle from the hook; 9, 10, 21 and 25 keep the
            // empty Bundle, and unknown codes call nothing. Logout reads need_delete_data, which
            // defaults to false.
            switch (msg.what) {
                case 9:
                    ctx.onAccountLogin(account);
                    break;
                case 10:
                    ctx.onAccountLogout(paramsBundle.getBoolean("need_delete_data",
                        false), account);
                    break;
                case 19:
                    result.clear();
                    result = ctx.onOcrDataRecoveryStart(paramsBundle,account);
                    break;
                case 20:
                    result.clear();
                    result = ctx.processRecoveryOcrDataFromServer(paramsBundle, account);
                    break;
                case 21:
                    ctx.onOcrDataRecoveryEnd(paramsBundle,account);
                    break;
                case 25:
                    ctx.cancel(account);
                    break;
            }
            // Only messages with arg1 1, which MessengerHandler sent to the sync thread, are
            // answered, with the same what and arg1 1 because sync is passed as false; arg1 0 work
            // on the async thread gets no reply.
            if (msg.arg1 == 1) {
                ctx.returnMsg(messenger, msg.what, result, false);
            }
        }
    }
}
