/*
 * Process-wide registry that hands out the app's managers, creating each one on first request from
 * that manager's own singleton factory. init must run first with a Context, because the account
 * and anchor helpers are built from the stored context. init also fills the push handler map under
 * the keys "pay" and "ai" and registers the pay receiver. Several managers are given this registry
 * itself, so they can reach the context and the other managers through it.
 */
package com.coloros.cloud;

import android.content.Context;

import com.coloros.cloud.account.AccountManager;
import com.coloros.cloud.agent.SyncAgentManager;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.data.json.JsonPacketFactory;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.pay.PayManager;
import com.coloros.cloud.pay.PayPushHandler;
import com.coloros.cloud.push.AiPushHandler;
import com.coloros.cloud.push.PushMessageHandler;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.share.download.ShareGallerySyncManager;

import java.util.HashMap;

/**
 * 管理所有的 Manager.
 */
public class AppComponentImpl implements AppComponent {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AppComponentImpl instance;
    private Context context;
    private AccountManager accountHelper;
    private SyncAgentManager agentManager;
    private AnchorDbHelper anchorManager;
    private CloudSyncFilesManager fileSyncManager;
    private PacketFactory packetFactory;
    private SchedulerManager syncManager;
    private SyncStateInfoManager deviceManager;
    private ShareGallerySyncManager requestManager;
    /**
     * Keyed by push message type and filled by init; getPushHandlers returns this same live map
     * rather than a copy.
     */
    private HashMap<String, PushMessageHandler> pushHandlers = new HashMap<>();


    private AppComponentImpl() {
    }

    /**
     * The unsynchronized null check keeps the common path lock-free. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static AppComponentImpl getInstance() {
        if (instance == null) {
            synchronized (AppComponentImpl.class) {
                if (instance == null) {
                    instance = new AppComponentImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Each call overwrites the stored context, replaces the "pay" and "ai" handlers with new
     * instances, and registers the pay receiver again.
     */
    public void init(Context context) {
        this.context = context;
        pushHandlers.put("pay",new PayPushHandler());
        pushHandlers.put("ai",new AiPushHandler());
        PayManager.getInstance().registerReceiver(context);

    }

    /**
     * If this is called before init, context is still null, and that null is what
     * AccountManager.getInstance receives.
     */
    public AccountManager getAccountHelper() {
        if (accountHelper == null) {
             accountHelper = AccountManager.getInstance(context);
        }
        return accountHelper;
    }

    public AnchorDbHelper getAnchorManager() {
        if (anchorManager == null) {
            anchorManager = AnchorDbHelper.getInstance(context);
        }
        return anchorManager;
    }


    /**
     * Receives this registry rather than a context, unlike the account and anchor helpers.
     */
    public CloudSyncFilesManager getFileSyncManager() {
        if (fileSyncManager == null) {
             fileSyncManager = CloudSyncFilesManager.getInstance(this);
        }
        return fileSyncManager;
    }


    public Context getContext() {
        return context;
    }

    /**
     * getCurrentAccount and getLoginAccount share one lazily created account helper but return
     * different views of it: the plain account here, and the token account in getLoginAccount.
     */
    public Account getCurrentAccount() {
        if (accountHelper == null) {
            accountHelper = AccountManager.getInstance(context);
        }
        return accountHelper.getPlainAccount();
    }

    /**
     * The packet format is always JSON, because JsonPacketFactory's singleton is the only factory
     * ever assigned.
     */
    public PacketFactory getPacketFactory() {
        if (packetFactory == null) {
            packetFactory = JsonPacketFactory.getInstance();
        }
        return packetFactory;
    }

    public SchedulerManager getSyncManager() {
        if (syncManager == null) {
             syncManager = SchedulerManager.getInstance(this);
        }
        return syncManager;
    }

    public ShareGallerySyncManager getRequestManager() {
        if (requestManager == null) {
            requestManager = ShareGallerySyncManager.getInstance();
        }
        return requestManager;
    }

    public HashMap<String, PushMessageHandler> getPushHandlers() {
        return pushHandlers;
    }

    public SyncAgentManager getAgentManager() {
        if (agentManager == null) {
            agentManager = SyncAgentManager.getInstance(this);
        }
        return agentManager;
    }

    public SyncStateInfoManager getDeviceManager() {
        if (deviceManager == null) {
            deviceManager = SyncStateInfoManager.getInstance(this);
        }
        return deviceManager;
    }

    public Account getLoginAccount() {
        if (accountHelper == null) {
            accountHelper = AccountManager.getInstance(context);
        }
        return accountHelper.getTokenAccount();
    }


}
