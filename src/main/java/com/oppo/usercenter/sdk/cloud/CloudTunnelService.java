/*
 * A bound service whose binder takes generic function calls from other apps. execute and execute1
 * do nothing and return true. execute2 acts only on function id 101: it checks whether cloud space
 * is enough and passes the answer to the caller's callback in a map.
 */
package com.oppo.usercenter.sdk.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.status.SpaceStatusChecker;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.sdk.base.ICloudBaseCallBack;
import com.coloros.cloud.sdk.base.ICloudBaseTunnelAidl;

import java.util.HashMap;
import java.util.Map;

/**
 * provide the service to let other app operate the cloud
 */
public class CloudTunnelService extends Service {

    private static final String TAG = "CloudTunnelService";

    private final ICloudBaseTunnelAidl.Stub mBinder = new ICloudBaseTunnelAidl.Stub() {

        @Override
        public boolean execute(String packageName, int functionId, Map params) throws RemoteException {
            return true;
        }

        @Override
        public boolean execute1(String packageName, int functionId, Map params, Map ver) throws RemoteException {
            return true;
        }

        @Override
        public boolean execute2(String packageName, int functionId, Map params, ICloudBaseCallBack callBack) throws RemoteException {
            // query whether the cloud space is enough
            if (functionId == 101) {
                boolean spaceEnough = SpaceStatusChecker.isSpaceEnough(CloudApplication.appContext);
                LogUtil2.info(TAG, "ICloudBaseTunnelAidl execute2 enough =" + spaceEnough);
                Map resultMap = new HashMap();
                // The result is boxed into the map under "query_space_enough", for example true
                // when space is enough.
                resultMap.put("query_space_enough", spaceEnough);
                // The callback runs synchronously, before execute2 returns; for ids other than 101
                // it is never called.
                callBack.cloudServiceCallBack(resultMap);
            }
            // Returns true whether or not the function id was handled.
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
