package apphost;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part for the start (home screen, Main): free storage (the app opens its database only with 50 MB
 * free) and the phone's own apps whose data the module switches sync, as the home screen shows a module's switch
 * only where the phone has its app: the note app (an older one, whose sync the home screen switches itself), the
 * calendar with its sync-module service, the browser, and the system's Wi-Fi sync support setting.
 */
public final class StartPhone {
    private StartPhone() {
    }

    public static void setUp(Application app) throws PackageManager.NameNotFoundException {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats("/storage/emulated/0", 1 << 20, 1 << 20, 1 << 20);
        installPackage(app, "com.nearme.note", 5000);
        installPackage(app, "com.android.calendar", 1);
        installPackage(app, "com.coloros.browser", 1);
        ComponentName calendarSync = new ComponentName("com.android.calendar", "com.android.calendar.CloudSyncService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(calendarSync);
        shadowOf(app.getPackageManager()).addIntentFilterForService(calendarSync,
                new IntentFilter("com.coloros.cloud.OPPO_SYNC_MODULE"));
        Settings.Global.putInt(app.getContentResolver(), "global.wifi.ocloud.support", 1);
    }

    private static void installPackage(Application app, String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
