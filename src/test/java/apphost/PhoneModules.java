package apphost;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;

import com.coloros.cloud.sdk.AgentService;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.FileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonWriterHelper;
import com.coloros.cloud.sdk.utils.MD5Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's sync-module apps that the app drives over Messenger (SyncAgentProxy): the contacts provider's contacts
 * and call logs, the telephony provider's messages, the settings provider, the launcher's layout and the browser's
 * bookmarks. Each is a system app's service with action com.coloros.cloud.OPPO_SYNC_MODULE and its module in the
 * meta-data, as ManifestAgentScanner finds it, built on the SDK's AgentService. A module keeps its records by item
 * id: a backup hands over the records the server hasn't got (all of them for a full one) and those the server
 * answers with a global id count as held there; a recovery adds each record of the server that the phone lacks (one
 * with the same fields is the same record), as held there too.
 */
public final class PhoneModules {
    private PhoneModules() {
    }

    /** One module's service: its records, and which of them the server holds. */
    public abstract static class Module extends AgentService {
        private final Map<String, JsonObject> records = new LinkedHashMap<>();
        /** The records the server holds (backed up, or brought from it). */
        private final Set<String> synced = new HashSet<>();
        private int lastId;

        /** Adds a record of the phone's own (fields as name/value pairs); returns its item id. */
        public String add(String... fields) {
            JsonObject record = new JsonObject();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                record.addProperty(fields[i], fields[i + 1]);
            }
            return add(record);
        }

        /** Adds a record of the phone's own; returns its item id. */
        public synchronized String add(JsonObject record) {
            String itemId = getModuleName() + "-" + (++lastId);
            records.put(itemId, record.deepCopy());
            return itemId;
        }

        /** The phone was reset: its records are gone. */
        public synchronized void clear() {
            records.clear();
            synced.clear();
        }

        /** The records the phone holds now, without their item ids. */
        public synchronized List<JsonObject> records() {
            List<JsonObject> copy = new ArrayList<>();
            records.values().forEach(record -> copy.add(record.deepCopy()));
            return copy;
        }

        @Override
        protected synchronized Bundle getAllData(Account account) {
            return write(new ArrayList<>(records.keySet()));
        }

        @Override
        protected synchronized Bundle getDirtyData(Account account) {
            List<String> dirty = new ArrayList<>(records.keySet());
            dirty.removeAll(synced);
            return write(dirty);
        }

        private Bundle write(List<String> itemIds) {
            Bundle data = new Bundle();
            if (itemIds.isEmpty()) {
                return data;
            }
            Uri uri = FileProviderUtils.makeUri(getModuleName(), "backup", "add", false);
            JsonWriterHelper writer = new JsonWriterHelper(this);
            writer.open(uri);
            for (String itemId : itemIds) {
                JsonObject item = records.get(itemId).deepCopy();
                item.addProperty("itemId", itemId);
                writer.appendJsonObjectToFile(item);
            }
            writer.close();
            data.putString(FileProviderUtils.ADD_METADATA_URI, uri.toString());
            data.putString(FileProviderUtils.ADD_METADATA_MD5, MD5Utils.getMD5(this, uri));
            return data;
        }

        @Override
        protected synchronized boolean hasDirtyData(Account account) {
            return getNotSyncMetaDataCount(account) > 0;
        }

        @Override
        protected synchronized void processBackupResultFromServer(String type, JsonArray items, Account account) {
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                if (item.has("itemId") && item.has("globalId") && records.containsKey(item.get("itemId").getAsString())) {
                    synced.add(item.get("itemId").getAsString());
                }
            }
        }

        @Override
        protected synchronized JsonArray processRecoveryDataFromServer(String type, JsonArray items, Account account) {
            if ("add".equals(type) || "update".equals(type)) {
                for (JsonElement element : items) {
                    JsonObject record = element.getAsJsonObject().deepCopy();
                    record.remove("itemId");
                    record.remove("globalId");
                    if (!records.containsValue(record)) {
                        String itemId = getModuleName() + "-" + (++lastId);
                        records.put(itemId, record);
                        synced.add(itemId);
                    }
                }
            }
            return new JsonArray();
        }

        @Override
        protected synchronized int getNotSyncMetaDataCount(Account account) {
            return records.size() - synced.size();
        }

        @Override
        protected synchronized String getMetaDataCount(Account account) {
            return String.valueOf(records.size());
        }

        @Override
        protected String getMetaDataVersion(Account account) {
            return "1";
        }

        @Override
        protected void onMetaDataBackupStart(Bundle bundle, Account account) {
        }

        @Override
        protected void onMetaDataBackupEnd(Bundle bundle, Account account) {
        }

        @Override
        protected void onMetaDataRecoveryStart(Bundle bundle, Account account) {
        }

        @Override
        protected void onMetaDataRecoveryEnd(Bundle bundle, Account account) {
        }

        @Override
        protected void onAccountLogin(Account account) {
        }

        @Override
        protected synchronized void onAccountLogout(boolean needDeleteData, Account account) {
            synced.clear();
        }

        @Override
        protected void cancel(Account account) {
        }
    }

    /** The contacts provider's contacts. */
    public static class Contacts extends Module {
        @Override
        protected String getModuleName() {
            return "contact";
        }
    }

    /** The contacts provider's call logs. */
    public static class CallLogs extends Module {
        @Override
        protected String getModuleName() {
            return "calllogs";
        }
    }

    /** The telephony provider's messages. */
    public static class Messages extends Module {
        @Override
        protected String getModuleName() {
            return "sms";
        }
    }

    /** The settings provider's settings. */
    public static class Settings extends Module {
        @Override
        protected String getModuleName() {
            return "setting";
        }
    }

    /** The launcher's layout: its apps, as the app's AppsSyncAgent reads them back (app_list). */
    public static class Launcher extends Module {
        @Override
        protected String getModuleName() {
            return "app_layout";
        }
    }

    /** The browser's bookmarks. */
    public static class Bookmarks extends Module {
        @Override
        protected String getModuleName() {
            return "bookmark";
        }
    }

    /** The contacts provider with its contacts module. */
    public static Contacts contacts(Application app) {
        return install(app, "com.android.providers.contacts", Contacts.class, "contact");
    }

    /** The browser with its bookmarks module. */
    public static Bookmarks bookmarks(Application app) {
        return install(app, "com.coloros.browser", Bookmarks.class, "bookmark");
    }

    /**
     * The modules of a whole-device backup (SyncConfigManager's basic modules), in their apps: call logs, messages,
     * settings and the launcher's layout, by module.
     */
    public static Map<String, Module> deviceModules(Application app) {
        Map<String, Module> modules = new LinkedHashMap<>();
        modules.put("calllogs", install(app, "com.android.providers.contacts", CallLogs.class, "calllogs"));
        modules.put("sms", install(app, "com.android.providers.telephony", Messages.class, "sms"));
        modules.put("setting", install(app, "com.android.providers.settings", Settings.class, "setting"));
        modules.put("app_layout", install(app, "com.oppo.launcher", Launcher.class, "app_layout"));
        return modules;
    }

    /** A system app's module service as the package manager knows it, and the binder it hands out. */
    private static <T extends Module> T install(Application app, String pkg, Class<T> type, String module) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg;
        service.name = type.getName();
        service.exported = true;
        service.metaData = new Bundle();
        service.metaData.putString("module", module);
        service.applicationInfo = appInfo;
        try {
            app.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = appInfo;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // the binder first: an app thread may bind the module as soon as the package manager lists it
        ComponentName name = new ComponentName(pkg, type.getName());
        T instance = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                instance.onBind(null));
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.coloros.cloud.OPPO_SYNC_MODULE"));
        return instance;
    }
}
