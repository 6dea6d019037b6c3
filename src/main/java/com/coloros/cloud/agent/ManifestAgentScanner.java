/*
 * Discovers sync modules by asking the package manager for services that answer a given intent
 * action, and turns each match into an AgentBuilder. Services in the com.coloros.cloud package are
 * created by reflection from their declared class name. Services from other packages are accepted
 * only for system apps or supported packages, and are wrapped in one of three built-in agent types
 * chosen by the module meta-data. Data URI access is granted for inner modules and for outer
 * modules wrapped in SyncAgentProxy. A match that yields no builder, or fails during reflection,
 * is logged and left out of the result.
 */
package com.coloros.cloud.agent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import text.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * AndroidManifest.xml上声明的IAgent实体扫描类
 */
public class ManifestAgentScanner {
    private final String intentAction;
    /**
     * Used for the system-app check and the URI grants; the package manager itself comes from
     * CloudApplication.appContext.
     */
    private final Context context;

    public ManifestAgentScanner(Context context, String action) {
        intentAction = action;
        this.context = context;
    }

    /**
     * Returns null when CloudApplication.appContext is not set, otherwise an array that is empty
     * when no service matched or none produced a builder.
     */
    public AgentBuilder[] scanAgents() {
        Intent localIntent = new Intent(intentAction);
        ArrayList<AgentBuilder> localArray = new ArrayList<AgentBuilder>();
        AgentBuilder[] localIAgentBuilders = null;
        if (CloudApplication.appContext != null) {
            PackageManager packageManager = CloudApplication.appContext.getPackageManager();
            // GET_META_DATA makes serviceInfo.metaData available, and the module lookups below
            // depend on it.
            List<ResolveInfo> list = packageManager.queryIntentServices(localIntent, PackageManager.GET_META_DATA);

            if (null != list && list.size() >= 0) {
                LogUtil2.info("ManifestAgentScanner",
                        "Got [" + list.size() + "] IAgentBuilder");
                // Each service is handled on its own: the reflection exceptions are caught inside
                // the loop, so the remaining entries are still scanned.
                for (ResolveInfo info : list) {
                    AgentBuilder mAgentBuilder = null;
                    try {
                        long millis = System.currentTimeMillis();
                        String packageName = info.serviceInfo.packageName;
                        String name = info.serviceInfo.name;
                        // Own-package services are instantiated directly, so their class needs a
                        // public no-argument constructor and must implement AgentBuilder.
                        if ("com.coloros.cloud".equals(packageName)) {
                            mAgentBuilder = (AgentBuilder) Class
                                    .forName(info.serviceInfo.name).getConstructor()
                                    .newInstance();
                            Bundle metaData = info.serviceInfo.metaData;
                            if (null != metaData) {
                                String module = metaData.getString("module");
                                LogUtil2.warning("ManifestAgentScanner",
                                        "createIAgentBuilder inner module = " + module);
                                // An empty or missing module name skips the grant, but the builder
                                // is still kept.
                                if (!TextUtils.isEmpty(module)) {
                                    CloudUtils2.grantSyncDataUri(context,
                                            packageName, module);
                                }
                            }
                        } else if (CloudUtils2.isSystemApp(context, packageName)
                                || SyncConfigManager.isSupportedPackage(packageName)) {
                            // Outer services need meta-data with a non-empty module; without it no
                            // builder is made and the entry is dropped.
                            Bundle metaData = info.serviceInfo.metaData;
                            if (null != metaData) {
                                String module = metaData.getString("module");
                                // hasSmallBinaryFiles defaults to false when the key is absent,
                                // and is passed to whichever agent type is built.
                                boolean needFix = metaData.getBoolean("hasSmallBinaryFiles", false);
                                LogUtil2.warning("ManifestAgentScanner",
                                        "createIAgentBuilder outer module = " + module + ", packageName = " + packageName + ",  classname =" + name);
                                if (!TextUtils.isEmpty(module)) {
                                    // Module app_layout maps to AppsSyncAgent and calendar_share
                                    // to CalendarShareSyncAgent, both without a URI grant; any
                                    // other module, for example contact, becomes a SyncAgentProxy
                                    // and gets the grant.
                                    if ("app_layout".equals(module)) {
                                        mAgentBuilder = new AppsSyncAgent(packageName, name, module, needFix);
                                    } else if ("calendar_share".equals(module)) {
                                        mAgentBuilder = new CalendarShareSyncAgent(packageName, name, module, needFix);
                                    } else {
                                        mAgentBuilder = new SyncAgentProxy(packageName, name, module, needFix);
                                        CloudUtils2.grantSyncDataUri(context,
                                                packageName, module);
                                    }
                                }
                            }
                        }

                        if (mAgentBuilder == null) {
                            LogUtil2.info("ManifestAgentScanner",
                                    "createIAgentBuilder error  packageName:" + packageName + ", className :" + name);
                        } else {
                            // Elapsed milliseconds for creating this one builder, logged only on
                            // success.
                            long diff = System.currentTimeMillis() - millis;
                            LogUtil2.debug("ManifestAgentScanner",
                                    "scanAgentBuilder scanAgent used time = " + diff);
                        }
                    } catch (ClassNotFoundException localClassNotFoundException) {
                        // When reflection fails, mAgentBuilder is never assigned and stays null,
                        // so the entry is dropped below.
                        localClassNotFoundException.printStackTrace();
                        LogUtil2.error("ManifestAgentScanner",
                                "scanAgentBuilder ClassNotFoundException" + localClassNotFoundException);
                    } catch (NoSuchMethodException e) {
                        LogHelper.e("scanAgentBuilder NoSuchMethodException", e, "ManifestAgentScanner");
                    } catch (IllegalArgumentException e) {
                        LogHelper.e("scanAgentBuilder IllegalArgumentException", e, "ManifestAgentScanner");
                    } catch (InstantiationException e) {
                        LogHelper.e("scanAgentBuilder InstantiationException", e, "ManifestAgentScanner");
                    } catch (IllegalAccessException e) {
                        LogHelper.e("scanAgentBuilder IllegalAccessException", e, "ManifestAgentScanner");
                    } catch (InvocationTargetException e) {
                        LogHelper.e("scanAgentBuilder InvocationTargetException", e, "ManifestAgentScanner");
                    }
                    // Only non-null builders are collected; a failed entry is logged a second time
                    // here with its package and class.
                    if (null != mAgentBuilder)
                        localArray.add(mAgentBuilder);
                    else
                        LogUtil2.error("ManifestAgentScanner",
                                "createIAgentBuilder error:" + info.serviceInfo.packageName
                                        + ", " + info.serviceInfo.name);
                }
            }
            // Even an empty list is converted, so a set appContext always gives a non-null array.
            localIAgentBuilders = (AgentBuilder[]) localArray.toArray(new AgentBuilder[0]);
        }
        return localIAgentBuilders;
    }
}
