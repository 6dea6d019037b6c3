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
        intent.setFlags(536870912);
        if (!(this.client.context instanceof Activity)) {
            intent.addFlags(268435456);
        }

        this.client.context.startActivity(intent);
    }
}
