package apphost;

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
}
