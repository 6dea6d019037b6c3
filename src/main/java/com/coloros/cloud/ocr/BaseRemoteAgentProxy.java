/*
 * Acts as a client of a remote service that it reaches through Messenger. It binds with an
 * explicit intent built from a package and an action, sends numbered requests, and receives
 * answers on the main thread through ReceiverHandler. Callers that need an answer use
 * waitForReturn, which blocks on returnBundle until receiveReturn stores the reply and notifies
 * it. When built with needLogin, it listens for account changes and, after binding, forwards login
 * as request 9 and logout as request 10. destroyAgent undoes what initialize set up and drops the
 * binding.
 */
package com.coloros.cloud.ocr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountListener;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.WeakStaticHandler;

public class BaseRemoteAgentProxy extends Service implements AccountListener {
    private static final String TAG = "OCR.BaseRemoteAgentProxy";
    protected AppComponent agentManager;
    private String agentName;
    protected boolean bound = false;
    /**
     * Read by the loop in bindRemoteService while another thread may change it, hence volatile;
     * that loop stops early once it reads true.
     */
    volatile boolean connected;
    protected Context context;
    protected Handler handler;
    /**
     * Every send and wait checks this first, and null means there is no usable connection;
     * unbindRemoteService resets it to null.
     */
    protected Messenger remoteService;
    protected Messenger replyMessenger;
    /**
     * Shared and mutable: resetRequestBundle refills it before each login or logout request, so
     * its contents belong to the latest request.
     */
    protected Bundle requestBundle = new Bundle();
    /**
     * Serves both as the monitor that waitForReturn waits on and as the holder of the reply under
     * the key "return".
     */
    final Bundle returnBundle = new Bundle();
    /**
     * True from the start of waitForReturn until receiveReturn clears it; volatile because the
     * reply is handled on the main thread.
     */
    private volatile boolean waitingForReturn;
    /**
     * Monitor used only for the timed waits in bindRemoteService.
     */
    final Object waitLock = new Object();
    protected Intent serviceIntent;
    protected ServiceConnection serviceConnection = new RemoteServiceConnection(this);

    public class AgentUnavailableException extends Exception {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means nothing can bind to this object as a service; it talks to the remote side
        // only as a client.
        return null;
    }

    /**
     * Setting the package makes the intent explicit, so only that package's service for the given
     * action is bound. The context used for binding comes from AppComponentImpl rather than from
     * this Service.
     */
    public BaseRemoteAgentProxy(String servicePkg, String serviceAction, String agentName, boolean needLogin) {
        this.agentName = agentName;
        this.serviceIntent = new Intent(serviceAction);
        this.serviceIntent.setPackage(servicePkg);
        this.agentManager = AppComponentImpl.getInstance();
        this.context = ((AppComponentImpl) this.agentManager).getContext();
        initialize(needLogin);
    }

    /**
     * The account listener is removed first so that later login or logout events no longer reach
     * this proxy. After this, handler and replyMessenger are null, so any message sent later
     * carries no reply address.
     */
    public void destroyAgent() {
        ((AppComponentImpl) this.agentManager).getAccountHelper().removeListener(this);
        LogUtil2.debug(TAG, "onDestroyAgent [" + this.agentName + "]");
        this.handler = null;
        this.replyMessenger = null;
        this.requestBundle.clear();
        unbindRemoteService();
    }

    protected void bindService() {
        bindRemoteService();
    }

    protected void unbindRemoteService() {
        // Shares the monitor of the synchronized bind and reset methods, so an unbind waits for a
        // bind in progress. If unbindService throws, the error is only logged and remoteService
        // keeps its value.
        synchronized (this) {
            if (this.remoteService != null) {
                try {
                    ((AppComponentImpl) this.agentManager).getContext().unbindService(this.serviceConnection);
                    this.remoteService = null;
                } catch (Exception e) {
                    LogUtil2.error(TAG, "unbindService e:" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onAccountLogin(Account account) {
        // Can block for about 12 seconds while binding; if there is still no connection
        // afterwards, sendMessage logs and drops request 9.
        bindRemoteService();
        resetRequestBundle(null);
        sendMessage(9, this.requestBundle, 0);
    }

    @Override
    public void onAccountLogout(boolean remainData, Account account) {
        bindRemoteService();
        resetRequestBundle(null);
        this.requestBundle.putBoolean("need_delete_data", remainData);
        sendMessage(10, this.requestBundle, 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.android.ex.chips.util.CloudUtils.startForegroundSync(this);
    }

    public String getAgentName() {
        return this.agentName;
    }

    public void initialize(boolean needLogin) {
        // Without needLogin the proxy never hears of account changes, so requests 9 and 10 are
        // never sent from here.
        if (needLogin) {
            ((AppComponentImpl) this.agentManager).getAccountHelper().addListener((AccountListener) this);
        }
        // The handler runs on the main looper, so every reply, and therefore receiveReturn, runs
        // on the main thread. replyMessenger wraps this handler and is attached to each outgoing
        // message.
        this.handler = new ReceiverHandler(this, CloudApplication.appContext.getMainLooper());
        this.replyMessenger = new Messenger(this.handler);
    }

    /**
     * Replaces rather than merges: it clears, copies the given entries, then writes the current
     * account last, so an "account" entry in the argument is overwritten. Null input leaves only
     * the account.
     */
    protected synchronized void resetRequestBundle(Bundle bundle) {
        this.requestBundle.clear();
        if (bundle != null) {
            this.requestBundle.putAll(bundle);
        }
        this.requestBundle.putParcelable("account", AppComponentImpl.getInstance().getCurrentAccount());
    }

    /**
     * Blocks the caller while the bind completes. It waits 2, 4 and 6 seconds in turn (12 s in
     * all), checks connected after each wait, and stops early once connected is true.
     */
    protected synchronized void bindRemoteService() {
        // If already bound it returns at once. While waiting it still holds this object's monitor,
        // because wait releases only waitLock, so other synchronized methods block until it
        // finishes.
        if (this.remoteService == null) {
            LogUtil2.debug(TAG, "mRemoteAgentService is null, start bind.");
            this.context.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            int retryTimes = 0;
            while (retryTimes < 3 && !this.connected) {
                retryTimes++;
                synchronized (this.waitLock) {
                    try {
                        this.waitLock.wait(retryTimes * 2000);
                    } catch (Exception e) {
                        LogUtil2.error(TAG, "bindService e:" + e.getMessage());
                    }
                }
            }
            LogUtil2.info(TAG, "bindSyncServiceBlock() end. retryTimes = " + retryTimes);
        }
    }

    /**
     * Fire-and-forget: useUserId goes into arg1, arg2 is 0 and the bundle becomes the message
     * data; failures are only logged. With no connection the request is dropped without an error.
     */
    protected void sendMessage(int what, Bundle bundle, int useUserId) {
        LogUtil2.info(TAG, "sendMessage:" + what + ", async:" + useUserId + ", bundle =" + bundle);
        if (this.remoteService == null) {
            LogUtil2.error(TAG, "sendMessage mService == null");
            return;
        }
        try {
            Message msg = Message.obtain(null, what, useUserId, 0, null);
            msg.setData(bundle);
            msg.replyTo = this.replyMessenger;
            this.remoteService.send(msg);
        } catch (Exception e) {
            LogUtil2.error(TAG, "sendMessage e:" + e.getMessage());
        }
    }

    /**
     * Must not run on the main thread, because the reply arrives there through ReceiverHandler;
     * blocking that thread would keep receiveReturn from running. run executes while holding
     * returnBundle, so a reply that comes during run waits for the monitor and cannot arrive
     * before the wait begins.
     */
    protected Bundle waitForReturn(Runnable run) throws AgentUnavailableException {
        if (this.remoteService == null) {
            LogUtil2.error(TAG, "waitForReturn, mService == null");
            throw new AgentUnavailableException();
        }
        this.waitingForReturn = true;
        synchronized (this.returnBundle) {
            if (run != null) {
                run.run();
            }
            // Waits in 5-second slices and leaves only when waitingForReturn is cleared or
            // remoteService becomes null. Example: a reply that comes 7 s after the call arrives
            // after the first wait has timed out, the slot has been cleared again and the second
            // wait has begun, and it wakes that wait about 2 s in.
            while (this.waitingForReturn) {
                if (this.remoteService == null) {
                    LogUtil2.error(TAG, "waitForReturn, mService == null");
                    throw new AgentUnavailableException();
                }
                this.returnBundle.putBundle("return", null);
                try {
                    this.returnBundle.wait(5000);
                } catch (InterruptedException e) {
                    LogUtil2.error(TAG, "waitForReturn e:" + e.getMessage());
                }
            }
        }
        // Holds the reply stored by receiveReturn; the loop writes null before each wait, so a
        // reply stored before this call began is not returned.
        return this.returnBundle.getBundle("return");
    }

    /**
     * Runs on the main thread through ReceiverHandler; notify wakes only one thread waiting on
     * returnBundle.
     */
    protected void receiveReturn(Bundle bundle) {
        synchronized (this.returnBundle) {
            LogUtil2.debug(TAG, "receiveReturn bundle" + bundle.toString());
            this.waitingForReturn = false;
            this.returnBundle.putBundle("return", bundle);
            this.returnBundle.notify();
        }
    }

    /**
     * A missing result counts as cancelled. Otherwise, cancellation means the account is no longer
     * logged in, and in that case the result code is set to "cancel" as a side effect.
     */
    protected boolean isCanceled(AgentResult currentResult) {
        if (currentResult == null) {
            LogUtil2.warning(TAG, "isCanceled agentResult is cancel");
            return true;
        } else if (AccountUtils.isLogin(this.context)) {
            return false;
        } else {
            LogUtil2.warning(TAG, "isCanceled() account logout.");
            currentResult.setResultCode("cancel");
            return true;
        }
    }

    protected static class ReceiverHandler extends WeakStaticHandler {
        public ReceiverHandler(BaseRemoteAgentProxy proxy, Looper looper) {
            super(proxy, looper);
        }

        @Override
        protected void onMessage(Message msg, Object owner) {
            BaseRemoteAgentProxy proxy = (BaseRemoteAgentProxy) owner;
            LogUtil2.info(BaseRemoteAgentProxy.TAG, "ReceiverHandler" + msg.toString());
            // Codes 0 to 8 and 17 to 24 are treated as replies for a pending waitForReturn; any
            // other code, including 9 and 10, is logged and ignored.
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    proxy.receiveReturn(msg.getData());
                    return;
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    proxy.receiveReturn(msg.getData());
                    return;
                default:
                    return;
            }
        }
    }
}
