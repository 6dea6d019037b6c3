/*
 * Keeps the process-wide registry of sync agents, keyed by module name, and answers whether
 * modules have syncing turned on. The single instance starts a background scan when it is created.
 * init fills the registry from ManifestAgentScanner, and getAgent and getAgents call it again on a
 * miss or an empty map. updatePolicy turns the preference checks into an alarm choice, and
 * destroyAgents empties the map, which the next lookup refills.
 */
package com.coloros.cloud.agent;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.SyncAlarmManager;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import text.LogHelper;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 云同步管理类
 */
public class SyncAgentManager {

    /*
     * 自定义appContext
     */
    private final AppComponent cloudContext;

    /*
     * modulelist
     */
    private final ConcurrentHashMap<String, SyncAgent> agents = new ConcurrentHashMap<String, SyncAgent>();

    /*
     * 单例
     */
    private static volatile SyncAgentManager instance = null;

    /**
     * 构造函数
     *
     * @param context 云同步上下文
     */
    private SyncAgentManager(AppComponent context) {
        // The scan runs off the calling thread, so the map may still be empty right after
        // construction; lookups that find nothing run init themselves.
        cloudContext = context; // init应用上下文
        // 后台初始化Modules
        ThreadUtils.runInBackground(new SyncManagerInitTask(this));
    }

    /**
     * 初始化代理和模块列表
     */
    public final void init() {
        // Holding this lock keeps concurrent init() calls from the background task, getAgent and
        // getAgents from registering at once.
        synchronized (this) {
            Context appContext = ((AppComponentImpl) cloudContext).getContext();
            // 扫描Module
            ManifestAgentScanner manifestAgentScanner = new ManifestAgentScanner(
                    appContext, "com.coloros.cloud.OPPO_SYNC_MODULE");
            AgentBuilder agentBuilders[] = manifestAgentScanner.scanAgents();
            HashMap<String, SyncAgent> newAgents = new HashMap<>();
            if (agentBuilders != null) {
                for (int i = 0; i < agentBuilders.length; i++) {
                    AgentBuilder builder = agentBuilders[i];
                    // Every scanned builder is built, even one whose module is already registered;
                    // that extra agent is simply discarded.
                    SyncAgent agent = builder.build(cloudContext);
                    String moduleName = agent.getModuleName();
                    boolean isAbsent = true;
                    // Saved keys that are empty never count as a match, so an agent with an empty
                    // module name is replaced and created again on each init.
                    for (String savedModuleName : agents.keySet()) {
                        if (!TextUtils.isEmpty(savedModuleName) && savedModuleName.equals(moduleName)) {
                            isAbsent = false;
                            break;
                        }
                    }
                    // Because each new agent goes into agents at once, a later duplicate from the
                    // same scan is dropped when the loop above finds the first one.
                    if (isAbsent) {
                        agents.put(moduleName, agent);
                        newAgents.put(moduleName, agent);
                    }
                }
            }
            // onCreateAgent runs only for agents added by this call, after registration finishes
            // and still under the lock.
            for (String key : newAgents.keySet()) {
                SyncAgent syncAgent = newAgents.get(key);
                syncAgent.onCreateAgent();
            }
        }
    }


    /**
     * 获取模块对应的Agent
     *
     * @param module 模块名称
     * @return 模块对应的agent
     */
    public SyncAgent getAgent(String module) {
        // 从module列表中获取对应实体
        SyncAgent agent = agents.get(module);
        // On a miss, init rescans after any init already running has finished. The result is null
        // if the module is still not found, and a failed rescan is only logged.
        if (agent == null) {
            LogHelper.d("getAgent() iSyncAgent is null and init again. module = ", module, "SyncAgentManager");
            try {
                init();
            } catch (Exception e) {
                LogHelper.d("getAgent() init failed. error = ", String.valueOf(e), "SyncAgentManager");
            }
            agent = agents.get(module);
        }
        return agent;
    }


    /**
     * 是否有模块开启了同步
     *
     * @return true 有模块开启同步
     */
    public boolean hasAnyModuleEnabled() {
        boolean enable = false;
        // Only soft-delete modules are checked; the loop stops at the first one with auto sync on,
        // and an empty list gives false.
        String[] modules = SyncConfigManager.getSoftDeleteModules();
        for (String module : modules) {
            Context context = ((AppComponentImpl) cloudContext).getContext();
            boolean res = PrefUtils.isAgentAutoSyncEnabled(context, module);
            if (res) {
                enable = true;
                break;
            }
        }
        return enable;
    }

    /**
     * 更新策略
     */
    public void updatePolicy() {
        boolean hasAnyModuleEnabled = hasAnyModuleEnabled();
        boolean isTimingBackupEnable = PrefUtils.isTimingBackupEnabled(CloudApplication.appContext);
        // Precedence: the auto-sync alarm if any module syncs, else the manual alarm if timed
        // backup is on, else the alarm is cleared.
        if (hasAnyModuleEnabled) {
            SyncAlarmManager.setAutoSyncAlarm(CloudApplication.appContext);
        } else if (isTimingBackupEnable) {
            SyncAlarmManager.setManualSyncAlarm(CloudApplication.appContext);
        } else {
            SyncAlarmManager.clearSyncAlarm(CloudApplication.appContext);
        }
    }

    /**
     * 获取SyncAgentManager单例
     *
     * @return SyncAgentManager单例
     */
    public static SyncAgentManager getInstance(AppComponent appContext) {
        // Double-checked locking on a volatile field; the argument is used only by the first call,
        // which creates the instance.
        if (instance == null) {
            synchronized (SyncAgentManager.class) {
                if (instance == null) {
                    instance = new SyncAgentManager(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * 模块是否开启了同步
     *
     * @return boolean true 开启了同步
     */
    public boolean isModuleEnabled(String module) {
        boolean isEnabledSync = false;
        // Soft-delete modules use their own auto-sync preference and are checked first. Modules
        // only in the sync list use the shared timed-backup setting, and any other module gives
        // false.
        if (SyncConfigManager.isSoftDeleteModule(module)) {
            isEnabledSync = PrefUtils.isAgentAutoSyncEnabled(((AppComponentImpl) cloudContext).getContext(), module);
        } else if (SyncConfigManager.isInSyncModules(module)) {
            isEnabledSync = PrefUtils.isTimingBackupEnabled(((AppComponentImpl) cloudContext).getContext());
        }

        return isEnabledSync;
    }


    /**
     * 获取本机支持同步的AGENTS
     *
     * @return modulelist
     */
    public ConcurrentHashMap<String, SyncAgent> getAgents() {
        // Only an empty map triggers a rescan; the live map itself is returned, so callers see
        // later changes.
        if (agents.isEmpty()) {
            init();
        }
        return agents;
    }


    /**
     * 销毁所有代理
     */
    public void destroyAgents() {
        // Each agent gets onDestroyAgent before the map is cleared, so a later lookup rebuilds and
        // recreates them through init.
        for (String key : agents.keySet()) {
            SyncAgent agent = agents.get(key);
            agent.onDestroyAgent();
        }
        agents.clear();
    }


    /**
     * module变化时的处理
     *
     * @param module module
     */
    public void onModuleChanged(String module) {
        // Empty or unknown module names are ignored. Known ones have their anchors cleared, and
        // album also clears its gallery sync info in the background.
        if (!TextUtils.isEmpty(module) && SyncConfigManager.isKnownModule(module)) {
            if ("album".equals(module)) {
                ThreadUtils.runInBackground(new AlbumRefreshTask(this));
            }
            AppComponentImpl.getInstance().getAnchorManager().clearAnchors(module);
        }
    }
}
