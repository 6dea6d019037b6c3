/*
 * Service helpers built on PackageManager: one turns an implicit service Intent into an explicit
 * one when exactly one service matches, and the other reads a string meta-data value declared on a
 * service of the context's own package.
 */
package com.coloros.cloud.sdk.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

public class Utils {
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // No match or several matches both give null; for example, two services handling the same
        // action yield null.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String pkgName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(pkgName, className);

        // The copy keeps the action, data and extras of the implicit intent and only adds the
        // component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    public static String getMetaDataFromService(Context context, Class<? extends Service> cls, String key) {
        String authority = null;
        try {
            ComponentName component = new ComponentName(context, cls);
            PackageManager pm = context.getPackageManager();
            ServiceInfo serviceInfo = pm.getServiceInfo(component, PackageManager.GET_META_DATA);
            // A missing component, or a service with no meta-data at all, lands in a catch below
            // and leaves the result null, as does a key that is absent.
            authority = serviceInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authority;
    }
}
