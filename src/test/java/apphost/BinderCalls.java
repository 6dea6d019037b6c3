package apphost;

import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Another app's binder calls arrive on a binder thread, and the app's requests run on its workers, not the main one:
 * runs a call so while the main looper runs.
 */
public final class BinderCalls {
    private BinderCalls() {
    }

    public static <T> T call(Callable<T> call) throws Exception {
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        if (!AppHost.waitFor(result::isDone)) {
            throw new AssertionError("binder call did not return");
        }
        try {
            return result.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** The same, as a call of the app with this uid (what Binder.getCallingUid answers the app). */
    public static <T> T call(int uid, Callable<T> call) throws Exception {
        return call(() -> {
            ShadowBinder.setCallingIdentityForCurrentThread(
                    ShadowBinder.CallingIdentity.newBuilder().setUid(uid).build());
            return call.call();
        });
    }
}
