package apphost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.syncfile.UploadSessionUtils;
import com.coloros.cloud.util.EnvConfig;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The app reads its env setting from a path fixed when EnvConfig is first loaded, and resolves its cloud hosts
 * once (ReleaseURLFactory.checkHost, from the region DNS) and the file transfers' upload zones; tests share that process but each starts its own local
 * server in its own storage. This points both at the test's server again, as a first start of the app would.
 * (A candidate for AppHost.start.)
 */
public final class SyncHosts {
    private SyncHosts() {
    }

    public static void useServer(LocalCloudServer server) throws Exception {
        String configDir = ReflectionHelpers.getStaticField(EnvConfig.class, "CONFIG_PATH");
        server.writeEnvConfig(new File(configDir).getParentFile().getParentFile());
        Object factory = DefaultURLFactory.getInstance();
        for (String host : new String[]{"HOST_CLOUD", "HOST_ALBUM", "HOST_WEB_PAY_URL", "HOST_WEB", "HOST_SHARE_ALBUM"}) {
            ReflectionHelpers.setField(factory, host, "");
        }
        // the file transfers' upload zones, kept per module
        for (String held : new String[]{"TOKENS", "ZONES", "ANSWERS"}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(UploadSessionUtils.class, held)).clear();
        }
        ((List<?>) ReflectionHelpers.getStaticField(UploadSessionUtils.class, "UPLOAD_HOSTS")).clear();
    }
}
