package apphost;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.coloros.cloud.agent.stream.StreamSyncService;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.stream.BaseStreamAgentService;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.google.gson.JsonArray;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder app's stream sync module ("record"), built on the SDK's BaseStreamAgentService as a module app builds
 * it and declared as the recorder's sync-module service (action com.coloros.cloud.OPPO_SYNC_MODULE, meta-data
 * module): it hands out the recordings in PENDING to upload and those in WANTED to download, and keeps the results
 * the app reports. {@link #install} also binds the app's stream sync service for the module, as the system does
 * for the SDK's StreamSyncManager; the recorder's calls come from its uid. One module for the whole run, as the
 * app's stores outlive a test.
 */
public class RecorderModule extends BaseStreamAgentService {
    public static final String PACKAGE = "com.coloros.soundrecorder";
    /** The recorder's uid: its binder calls come from it (BinderCalls.call(UID, ...)). */
    public static final int UID = 10123;
    public static final List<StreamSyncFileParams> PENDING = new CopyOnWriteArrayList<>();
    public static final List<StreamSyncFileParams> UPLOADED = new CopyOnWriteArrayList<>();
    public static final List<StreamSyncFileParams> WANTED = new CopyOnWriteArrayList<>();
    public static final List<StreamSyncFileParams> DOWNLOADED = new CopyOnWriteArrayList<>();
    /** Every download result the app reported, failed ones too (DOWNLOADED keeps those that came). */
    public static final List<StreamSyncFileParams> DOWNLOAD_RESULTS = new CopyOnWriteArrayList<>();
    /** The ends of the foreground downloads the recorder asked for (downloadForegroundFiles). */
    public static final List<StreamSyncFileParams> FOREGROUND = new CopyOnWriteArrayList<>();
    /** How often the app asked for recordings to upload, and how many it got the last time (to download: wanted). */
    public static volatile int asked;
    public static volatile int offered;
    public static volatile int wanted;
    private static RecorderModule module;

    public static void install(Application app) {
        PENDING.clear();
        UPLOADED.clear();
        WANTED.clear();
        DOWNLOADED.clear();
        DOWNLOAD_RESULTS.clear();
        FOREGROUND.clear();
        asked = 0;
        offered = 0;
        wanted = 0;
        if (module == null) {
            module = Robolectric.buildService(RecorderModule.class).create().get();
        }
        declare(app, PACKAGE, UID, "record", module);

        ComponentName stream = new ComponentName(app, StreamSyncService.class);
        Intent bind = new Intent("com.coloros.cloud.REMOTE_CALL_SYNC_SERVICE").setPackage(app.getPackageName())
                .setComponent(stream).putExtra("sync_module_name", "record");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, stream,
                Robolectric.buildService(StreamSyncService.class, bind).create().get().onBind(bind));
    }

    /** Installs a module app (package, uid) with the module's sync-module service, which the app's binding reaches. */
    static void declare(Application app, String packageName, int uid, String moduleName, BaseStreamAgentService agent) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = agent.getClass().getName();
        service.exported = true;
        service.metaData = new Bundle();
        service.metaData.putString("module", moduleName);
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = packageName;
        service.applicationInfo.uid = uid;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = service.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
        // the binder first: an app thread may bind the module as soon as the package manager lists it
        ComponentName name = new ComponentName(packageName, service.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                agent.onBind(null));
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.coloros.cloud.OPPO_SYNC_MODULE"));
    }

    @Override
    public ArrayList<StreamSyncFileParams> getBatchUploadFiles(long maxSize, int maxNumber) {
        asked++;
        offered = PENDING.size();
        return new ArrayList<>(PENDING);
    }

    @Override
    public ArrayList<StreamSyncFileParams> getBatchDownloadFiles(long maxSize, int maxNumber) {
        wanted = WANTED.size();
        return new ArrayList<>(WANTED);
    }

    @Override
    public void onUploadResult(StreamSyncFileParams upload) {
        if (upload.getResult() == 2 && upload.getFileId() != null) {
            PENDING.removeIf(p -> p.getFilePath().equals(upload.getFilePath()));
            UPLOADED.add(upload);
        }
    }

    @Override
    public void onDownloadResult(StreamSyncFileParams download) {
        DOWNLOAD_RESULTS.add(download);
        if (download.getResult() == 2) {
            WANTED.removeIf(p -> p.getFilePath().equals(download.getFilePath()));
            DOWNLOADED.add(download);
        }
    }

    @Override
    public void onUploadProgress(StreamSyncFileParams upload, long currentSize) {
    }

    @Override
    public void onDownloadProgress(StreamSyncFileParams download, long currentSize) {
    }

    @Override
    public void onBatchUploadResults(ArrayList<StreamSyncFileParams> uploads) {
    }

    @Override
    public void onBatchDownloadResults(ArrayList<StreamSyncFileParams> downloads) {
    }

    @Override
    public void onForegroundDownloadProgress(StreamSyncFileParams downloadFile, long currentSize) {
    }

    @Override
    public void onForegroundDownloadResult(StreamSyncFileParams downloadFile) {
        FOREGROUND.add(downloadFile);
    }

    @Override
    public void updateSyncState(boolean isProgressBar, boolean showProgressBar, int progress) {
    }

    @Override
    protected String getModuleName() {
        return "record";
    }

    @Override
    protected void onAccountLogin(Account account) {
    }

    @Override
    protected void onAccountLogout(boolean needDeleteData, Account account) {
    }

    @Override
    protected Bundle getAllData(Account account) {
        return new Bundle();
    }

    @Override
    protected Bundle getDirtyData(Account account) {
        return new Bundle();
    }

    @Override
    protected boolean hasDirtyData(Account account) {
        return false;
    }

    @Override
    protected void onMetaDataBackupStart(Bundle bundle, Account account) {
    }

    @Override
    protected void processBackupResultFromServer(String type, JsonArray items, Account account) {
    }

    @Override
    protected void onMetaDataBackupEnd(Bundle bundle, Account account) {
    }

    @Override
    protected void onMetaDataRecoveryStart(Bundle bundle, Account account) {
    }

    @Override
    protected JsonArray processRecoveryDataFromServer(String type, JsonArray items, Account account) {
        return new JsonArray();
    }

    @Override
    protected void onMetaDataRecoveryEnd(Bundle bundle, Account account) {
    }

    @Override
    protected void cancel(Account account) {
    }

    @Override
    protected int getNotSyncMetaDataCount(Account account) {
        return 0;
    }

    @Override
    protected String getMetaDataCount(Account account) {
        return "0";
    }

    @Override
    protected String getMetaDataVersion(Account account) {
        return "0";
    }
}
