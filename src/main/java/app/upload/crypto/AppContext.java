package app.upload.crypto;

import android.content.Context;

import com.coloros.cloud.CloudApplication;

/**
 * Static access to the application context, which CloudApplication sets on create.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return CloudApplication.appContext;
    }

    public static Context getContext() {
        return CloudApplication.appContext;
    }

    public static Context getInstance() {
        return CloudApplication.appContext;
    }
}
