package apphost;

import android.app.Application;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second module app beside the recorder: the SDK's demo app ("test_demo", the package the sync config gives the
 * module), a stream sync module like the recorder's that hands out the files in PENDING to upload and keeps the
 * uploads the app reports. It has no binding of its own: the system hands its SDK the binding the recorder's made.
 */
public class SdkDemoModule extends RecorderModule {
    public static final String PACKAGE = "com.oppo.ocloudsdkdemo";
    public static final int UID = 10124;
    public static final List<StreamSyncFileParams> PENDING = new CopyOnWriteArrayList<>();
    public static final List<StreamSyncFileParams> UPLOADED = new CopyOnWriteArrayList<>();
    /** How many files it handed out to upload the last time the app asked. */
    public static volatile int offered;
    private static SdkDemoModule module;

    public static void install(Application app) {
        PENDING.clear();
        UPLOADED.clear();
        offered = 0;
        if (module == null) {
            module = Robolectric.buildService(SdkDemoModule.class).create().get();
        }
        declare(app, PACKAGE, UID, "test_demo", module);
    }

    @Override
    public ArrayList<StreamSyncFileParams> getBatchUploadFiles(long maxSize, int maxNumber) {
        offered = PENDING.size();
        return new ArrayList<>(PENDING);
    }

    @Override
    public void onUploadResult(StreamSyncFileParams upload) {
        if (upload.getResult() == 2 && upload.getFileId() != null) {
            PENDING.removeIf(p -> p.getFilePath().equals(upload.getFilePath()));
            UPLOADED.add(upload);
        }
    }

    @Override
    protected String getModuleName() {
        return "test_demo";
    }
}
