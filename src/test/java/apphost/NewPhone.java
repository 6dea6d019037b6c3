package apphost;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.upload.crypto.CloudSettings;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.syncfile.UploadSessionUtils;
import com.coloros.cloud.util.PersistPrefUtils;
import com.oppo.ocloud.clouddisk.AuthUtil;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test is a new phone: the app caches its persistent settings (the licence and statement marks), its file
 * transfers' settings, authorization and upload zones (the server's public key, the signature, the upload token) and
 * its shared-album database in statics, which outlive each test's Application in the JVM. Robolectric calls this
 * before it creates the test's Application, so the app opens that Application's own settings and database (registered
 * in META-INF/services).
 */
public final class NewPhone implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(PersistPrefUtils.class, "prefs", null);
        ReflectionHelpers.setStaticField(PersistPrefUtils.class, "editor", null);
        ReflectionHelpers.setStaticField(CloudSettings.class, "prefs", null);
        ReflectionHelpers.setStaticField(CloudSettings.class, "prefsEditor", null);
        ReflectionHelpers.setStaticField(AuthUtil.class, "sInstance", null);
        UploadSessionUtils.clear();
        ReflectionHelpers.setStaticField(ShareGalleryDbManager.class, "instance", null);
    }

    /**
     * A thread of the test before may read the settings (or open the shared-album database) after they were cleared and
     * before this test's Application starts, and so cache that test's own; the app is pointed back at its Application's.
     */
    static void keepOwnSettings(Application app) {
        SharedPreferences own = app.getSharedPreferences(app.getPackageName() + "_persist_pref", Context.MODE_PRIVATE);
        if (ReflectionHelpers.getStaticField(PersistPrefUtils.class, "prefs") != own) {
            ReflectionHelpers.setStaticField(PersistPrefUtils.class, "prefs", own);
            ReflectionHelpers.setStaticField(PersistPrefUtils.class, "editor", own.edit());
        }
        ShareGalleryDbManager albums = ReflectionHelpers.getStaticField(ShareGalleryDbManager.class, "instance");
        if (albums != null && !app.getDatabasePath("share_gallery.db").getPath().equals(albums.getReadableDatabase().getPath())) {
            ReflectionHelpers.setStaticField(ShareGalleryDbManager.class, "instance", null);
        }
    }
}
