package pushapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push service app's command service (see PushAppStandIn): each intent the
 * app's push client starts it with is handed to the stand-in.
 */
public class PushAppService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAppStandIn.onSdkIntent(this, intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
