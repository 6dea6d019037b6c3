package apphost;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

import encryptionapp.EncryptionServiceStandIn;
import galleryapp.GallerySyncStandIn;
import ocrengine.DictEngineStandIn;
import ocrengine.OcrEngineStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery app installed with its OCR and dictionary modules (the OCR engine stand-ins), its sync service, and
 * the device's encryption service that the album sync binds once the gallery's switch is on.
 */
public final class GalleryModules {
    private static final String GALLERY = "com.coloros.gallery3d";
    /** The module services stay alive while bound (their SDK handlers hold them only weakly). */
    private static final List<Service> RUNNING = new ArrayList<>();

    private GalleryModules() {
    }

    public static void install(Application app) {
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = GALLERY;
        gallery.applicationInfo = new ApplicationInfo();
        gallery.applicationInfo.packageName = GALLERY;
        shadowOf(app.getPackageManager()).installPackage(gallery);
        module(app, gallery, "com.coloros.cloud.OPPO_OCR_MODULE", Robolectric.buildService(OcrEngineStandIn.class).create().get());
        module(app, gallery, "com.coloros.cloud.OPPO_DICT_MODULE", Robolectric.buildService(DictEngineStandIn.class).create().get());
        ComponentName sync = new ComponentName(GALLERY, "com.oppo.gallery3d.sync.SyncOperateService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(GallerySyncStandIn.ACTION)
                .setComponent(sync), sync, Robolectric.buildService(GallerySyncStandIn.class).create().get().onBind(null));
        // AppHost.start's phone had neither: they bind now
        List<String> unbindable = ((ShadowInstrumentation) Shadow.extract(ShadowInstrumentation.getInstrumentation()))
                .getUnbindableActions();
        unbindable.remove(GallerySyncStandIn.ACTION);
        unbindable.remove("com.coloros.encryption.EncyptionService");
        ComponentName safe = new ComponentName("com.coloros.encryption", EncryptionServiceStandIn.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.coloros.encryption.EncyptionService")
                .setPackage(safe.getPackageName()), safe, Robolectric.buildService(EncryptionServiceStandIn.class).create().get().onBind(null));
    }

    /** One of the gallery's module services, found by its action, meta-data module "album". */
    private static void module(Application app, PackageInfo gallery, String action, Service standIn) {
        RUNNING.add(standIn);
        ServiceInfo service = new ServiceInfo();
        service.packageName = GALLERY;
        service.name = standIn.getClass().getName();
        service.exported = true;
        service.metaData = new Bundle();
        service.metaData.putString("module", "album");
        service.applicationInfo = gallery.applicationInfo;
        // the binder first: an app thread may bind the service as soon as the package manager lists it
        ComponentName name = new ComponentName(GALLERY, service.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(GALLERY), name,
                standIn.onBind(null));
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(action));
    }
}
