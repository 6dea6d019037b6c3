/*
 * Binder callback that lets the account service ask this app to open a given action in a given
 * package, using the client's context.
 */
package app.account.token;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import com.nearme.aidl.ICallBack;

class ActivityLauncherCallback extends ICallBack.Stub {
    final AccountTokenClient client;

    ActivityLauncherCallback(AccountTokenClient client) {
        this.client = client;
    }

    @Override
    public void myStartActivity(String packageName, String action) throws RemoteException {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A non-Activity context must add FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(this.client.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        this.client.context.startActivity(intent);
    }
}
