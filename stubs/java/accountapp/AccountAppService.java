package accountapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.nearme.aidl.IAskToken;
import com.nearme.aidl.IAskTokenByAppCode;
import com.nearme.aidl.ICallBack;
import com.nearme.aidl.UserEntity;

/**
 * Stand-in for the account app's token service: binds IAskToken or IAskTokenByAppCode by the
 * action of the intent (the interface name). A request answers from AccountAppStandIn; when
 * nobody is signed in it has the caller start the sign-in page and waits for the sign-in.
 */
public class AccountAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && IAskTokenByAppCode.class.getName().equals(intent.getAction())) {
            return new IAskTokenByAppCode.Stub() {
                @Override
                public UserEntity reqTokenByAppCode(String appCode, ICallBack callBack) {
                    return AccountAppStandIn.requestToken(starter(callBack));
                }
            };
        }
        return new IAskToken.Stub() {
            @Override
            public UserEntity reqToken(ICallBack callBack) {
                return AccountAppStandIn.requestToken(starter(callBack));
            }
        };
    }

    private static AccountAppStandIn.SignInPageStarter starter(final ICallBack callBack) {
        return new AccountAppStandIn.SignInPageStarter() {
            @Override
            public void start(String packageName, String action) {
                if (callBack != null) {
                    try {
                        callBack.myStartActivity(packageName, action);
                    } catch (RemoteException | RuntimeException e) {
                        // the caller is gone or can't show the page: the request waits for a sign-in anyway
                    }
                }
            }
        };
    }
}
