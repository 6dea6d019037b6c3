package apphost;

import android.app.Application;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;


import java.util.Map;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.nearme.clouddisk.db.CloudDiskDbManager;
import com.nearme.clouddisk.db.CloudDiskDbRestoreHelper;
import com.nearme.clouddisk.db.CloudDiskOriginDbHelper;
import com.nearme.clouddisk.db.CloudDiskTransferDbHelper;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.oppo.ocloud.clouddisk.PreProcessManager;
import com.oppo.ocloud.clouddisk.SyncInfoProvider;

import org.robolectric.Shadows;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the cloud disk tests: a device on Wi-Fi with a mounted internal storage volume that has room
 * (the disk opens its databases only with 50 MB free), the local cloud server, a signed-in account that granted the app's permissions and agreed to the licence.
 */
public final class DiskHost {
    private DiskHost() {
    }

    /** Starts the server, signs in and agrees to the licence; returns the server. token[0] gets the account token. */
    public static LocalCloudServer start(Application app, String[] token) throws Exception {
        SyncDevice.wifi(app);
        Shadows.shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsRemovable(false).build());
        SyncDevice.freeStorage();
        // a fresh process looks its hosts and upload hosts up again: forget those an earlier test's server gave
        for (String host : new String[] {"HOST_CLOUD", "HOST_ALBUM", "HOST_WEB_PAY_URL", "HOST_WEB", "HOST_SHARE_ALBUM"}) {
            ReflectionHelpers.setField(DefaultURLFactory.getInstance(), host, "");
        }
        // nor the databases of an earlier test's app: the disk's process-wide helpers open this app's
        for (Class<?> helper : new Class<?>[] {CloudDiskDbManager.class, CloudDiskOriginDbHelper.class,
                CloudDiskTransferDbHelper.class, CloudDiskTransferManagerDbHelper.class, CloudDiskDbRestoreHelper.class,
                CloudDiskSettingManager.class, SyncInfoProvider.class}) {
            ReflectionHelpers.setStaticField(helper, "sInstance", null);
        }
        SyncInfoProvider.init(app);
        PreProcessManager.clearHosts();
        // nor an earlier test's sign-out or loss of network, which hold the transfers until handled again
        ReflectionHelpers.setField(CloudSyncManager.getInstance(), "clearing", false);
        ReflectionHelpers.<Map<?, ?>>getField(CloudSyncManager.getInstance(), "taskStates").clear();
        LocalCloudServer server = AppHost.start(app);
        token[0] = AppHost.signIn(app);
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        return server;
    }
}
