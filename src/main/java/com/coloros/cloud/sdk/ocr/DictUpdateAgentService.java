/*
 * Agent service for dictionary updates. init puts one DictWorkHandler on each background thread,
 * places a MessengerHandler on the main looper in front of them, and exposes it through
 * mMessenger. Each work handler maps a message code to a subclass hook: login, logout, update
 * start, server processing, update end or cancel. It replies with the hook's Bundle when the
 * message asks for a reply.
 */
package com.coloros.cloud.sdk.ocr;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.StaticHandler;

public abstract class DictUpdateAgentService extends BaseAgentService {
    @Override
    protected void init() {
        DictWorkHandler asyncHandler = new DictWorkHandler(this, mAsyncThread.getLooper());
        DictWorkHandler syncHandler = new DictWorkHandler(this, mSyncThread.getLooper());
        mHandler = new MessengerHandler(this, getMainLooper(), asyncHandler, syncHandler);
        mMessenger = new Messenger(mHandler);
    }

    /**
     * Packs the dictionary and package versions into a new Bundle as longs under fixed keys.
     */
    protected Bundle createStartResult(final long dictionaryVersion, final long packageVersion) {
        Bundle bundle = new Bundle();
        bundle.putLong("dictionary_version", dictionaryVersion);
        bundle.putLong("package_version", packageVersion);
        return bundle;
    }

    protected abstract Bundle onDictUpdateStart(final Bundle paramsBundle, final Account account);

    protected abstract void onDictUpdateEnd(final Bundle paramsBundle, final Account account);

    protected abstract Bundle processDictUpdateFromServer(final Bundle paramsBundle, final Account account);

    protected static class DictWorkHandler extends StaticHandler<DictUpdateAgentService> {
        public DictWorkHandler(DictUpdateAgentService ctx, Looper looper) {
            super(ctx, looper);
        }

        @Override
        protected void handleMessage(Message msg, DictUpdateAgentService ctx) {
            Messenger messenger = msg.replyTo;
            Bundle paramsBundle = msg.getData();
            // The class loader must be set before getParcelable so the Account parcel can be
            // rebuilt.
            paramsBundle.setClassLoader(DictWorkHandler.class.getClassLoader());
            Account account = paramsBundle.getParcelable("account");
            Bundle result = new Bundle();
            // Codes 22 and 23 replace result with the hook's Bundle; every other code, including
            // unknown ones, leaves it empty.
            switch (msg.what) {
                case 9:
                    ctx.onAccountLogin(account);
                    break;
                case 10:
                    ctx.onAccountLogout(paramsBundle.getBoolean("need_delete_data", false), account);
                    break;
                case 22:
                    result.clear();
                    result = ctx.onDictUpdateStart(paramsBundle, account);
                    break;
                case 24:
                    ctx.onDictUpdateEnd(paramsBundle, account);
                    break;
                case 23:
                    result.clear();
                    result = ctx.processDictUpdateFromServer(paramsBundle, account);
                    break;
                case 25:
                    ctx.cancel(account);
                    break;
            }
            // Only arg1 1, the value MessengerHandler routes to the sync thread, gets a reply;
            // what 22 with arg1 1 runs onDictUpdateStart and replies with what 22 and arg1 1,
            // since sync false encodes as 1.
            if (msg.arg1 == 1) {
                ctx.returnMsg(messenger, msg.what, result, false);
            }
        }
    }

}
