package apphost;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.cloud.util.PersistPrefUtils;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test is a new phone: the app caches its persistent settings (the licence and statement marks) in statics, which
 * outlive each test's Application in the JVM. Robolectric calls this before it creates the test's Application, so the
 * app opens that Application's own settings (registered in META-INF/services).
 */
public final class NewPhone implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(PersistPrefUtils.class, "prefs", null);
        ReflectionHelpers.setStaticField(PersistPrefUtils.class, "editor", null);
    }

    /**
     * A thread of the test before may read the settings after they were cleared and before this test's Application
     * starts, and so cache that test's own; the app is pointed back at its Application's settings.
     */
    static void keepOwnSettings(Application app) {
        SharedPreferences own = app.getSharedPreferences(app.getPackageName() + "_persist_pref", Context.MODE_PRIVATE);
        if (ReflectionHelpers.getStaticField(PersistPrefUtils.class, "prefs") != own) {
            ReflectionHelpers.setStaticField(PersistPrefUtils.class, "prefs", own);
            ReflectionHelpers.setStaticField(PersistPrefUtils.class, "editor", own.edit());
        }
    }
}
