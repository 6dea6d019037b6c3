package apphost;

import com.coloros.cloud.CloudApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part: what a phone has before any app starts (registered in robolectric.properties). Its media store
 * takes the place of Robolectric's own media provider before the app's onCreate runs, so the scan that the app
 * starts from there reads the phone's photos.
 */
@Implements(CloudApplication.class)
public class PhoneBeforeApp extends ShadowApplication {
    @RealObject
    private CloudApplication app;

    @Implementation
    protected void onCreate() {
        MediaStoreStandIn.install();
        reflector(AppStart.class, app).onCreate();
    }

    @ForType(CloudApplication.class)
    interface AppStart {
        @Direct
        void onCreate();
    }
}
