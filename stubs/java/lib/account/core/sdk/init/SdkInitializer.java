package lib.account.core.sdk.init;

import android.content.Context;

/**
 * Stand-in for the account SDK's initialisation (an outside library of the sign-in service, not
 * available here). The SDK only needs the application context, which it keeps.
 */
public final class SdkInitializer {
    private static Context context;

    private SdkInitializer() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }
}
