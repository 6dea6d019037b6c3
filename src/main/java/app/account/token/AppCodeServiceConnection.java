/*
 * Hands the bound app-code token service to AccountTokenClient and wakes a thread waiting on the
 * client's lock for the bind to finish.
 */
package app.account.token;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nearme.aidl.IAskTokenByAppCode;

class AppCodeServiceConnection implements ServiceConnection {
    final AccountTokenClient client;

    AppCodeServiceConnection(AccountTokenClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The static field is set before notify under the same lock, so the woken waiter sees it.
        synchronized (this.client.lock) {
            AccountTokenClient.appCodeService = IAskTokenByAppCode.Stub.asInterface(binder);
            this.client.lock.notify();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
