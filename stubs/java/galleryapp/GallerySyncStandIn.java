package galleryapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oppo.gallery3d.sync.ISyncGallery3d;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the gallery app's sync service, which is not rebuilt here. GallerySyncAgent binds
 * it with the action "com.oppo.gallery3d.sync.action.SyncOperate" and asks it to move photos into
 * the gallery's recycle bin, back out of it, or to delete them from it. The stand-in keeps its bin
 * in this process's cache folder ("gallery_recycle") and answers each call with the paths it
 * handled. A test (or the start command) registers it with the host for that action.
 */
public class GallerySyncStandIn extends Service {
    public static final String ACTION = "com.oppo.gallery3d.sync.action.SyncOperate";

    /** original path -> file in the bin */
    private final Map<String, File> bin = new HashMap<>();

    private File binDir() {
        File dir = new File(getCacheDir(), "gallery_recycle");
        dir.mkdirs();
        return dir;
    }

    private final ISyncGallery3d.Stub binder = new ISyncGallery3d.Stub() {
        @Override
        public List<String> recycle(List<String> paths, String caller) {
            List<String> done = new ArrayList<>();
            synchronized (bin) {
                for (String path : paths) {
                    File source = new File(path);
                    File target = new File(binDir(), bin.size() + "_" + source.getName());
                    if (source.isFile() && source.renameTo(target)) {
                        bin.put(path, target);
                        done.add(path);
                    }
                }
            }
            return done;
        }

        @Override
        public List<String> restore(List<String> paths, String caller) {
            List<String> done = new ArrayList<>();
            synchronized (bin) {
                for (String path : paths) {
                    File recycled = bin.get(path);
                    File target = new File(path);
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    if (recycled != null && recycled.renameTo(target)) {
                        bin.remove(path);
                        done.add(path);
                    }
                }
            }
            return done;
        }

        @Override
        public List<String> deleteRecycled(List<String> paths, String caller) {
            List<String> done = new ArrayList<>();
            synchronized (bin) {
                for (String path : paths) {
                    File recycled = bin.get(path);
                    if (recycled != null && recycled.delete()) {
                        bin.remove(path);
                        done.add(path);
                    }
                }
            }
            return done;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
