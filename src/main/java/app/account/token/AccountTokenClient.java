package app.account.token;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.nearme.aidl.IAskToken;
import com.nearme.aidl.IAskTokenByAppCode;
import com.nearme.aidl.ICallBack;
import com.nearme.aidl.UserEntity;
import com.oppo.ocloud.clouddisk.AppPackageHelper;

/**
 * Client of the account app's token services. It binds the service on first use, waits for the
 * connection (TokenServiceConnection / AppCodeServiceConnection notify the lock), asks for the
 * token and sends the reply (a UserEntity in msg.obj) to the caller's handler. The account app
 * may first show its sign-in page through the callback, so a request can take as long as the
 * user takes to sign in: the async forms run it on a thread of their own.
 */
class AccountTokenClient {
    private static final long BIND_TIMEOUT_MS = 5000L;
    private static final int RESULT_NO_ACCOUNT = 30003042;

    static volatile IAskToken tokenService;
    static volatile IAskTokenByAppCode appCodeService;

    final Context context;
    final Object lock = new Object();
    private final ICallBack callBack = new ActivityLauncherCallback(this);

    AccountTokenClient(Context context) {
        this.context = context;
    }

    /** Asks on the calling thread, which must not be the main thread (it waits for the binding). */
    void askToken(Handler handler) {
        reply(handler, requestToken());
    }

    void askTokenWithCode(Handler handler, String appCode) {
        reply(handler, requestTokenWithCode(appCode));
    }

    void askTokenAsync(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                askToken(handler);
            }
        }, "AccountTokenClient").start();
    }

    void askTokenAsyncWithCode(final Handler handler, final String appCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                askTokenWithCode(handler, appCode);
            }
        }, "AccountTokenClient").start();
    }

    private UserEntity requestToken() {
        if (tokenService == null) {
            bind(IAskToken.class.getName(), new TokenServiceConnection(this), false);
        }
        IAskToken service = tokenService;
        if (service == null) {
            return notConnected();
        }
        try {
            return service.reqToken(callBack);
        } catch (RemoteException e) {
            tokenService = null;
            return notConnected();
        }
    }

    private UserEntity requestTokenWithCode(String appCode) {
        if (appCodeService == null) {
            bind(IAskTokenByAppCode.class.getName(), new AppCodeServiceConnection(this), true);
        }
        IAskTokenByAppCode service = appCodeService;
        if (service == null) {
            return notConnected();
        }
        try {
            return service.reqTokenByAppCode(appCode, callBack);
        } catch (RemoteException e) {
            appCodeService = null;
            return notConnected();
        }
    }

    private void bind(String action, ServiceConnection connection, boolean byAppCode) {
        Intent intent = new Intent(action);
        intent.setPackage(AppPackageHelper.getAccountPackage());
        synchronized (this.lock) {
            try {
                if (this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    long end = System.currentTimeMillis() + BIND_TIMEOUT_MS;
                    long left = BIND_TIMEOUT_MS;
                    while ((byAppCode ? appCodeService : tokenService) == null && left > 0) {
                        this.lock.wait(left);
                        left = end - System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                // not bound: the request answers "no account"
            }
        }
    }

    private static UserEntity notConnected() {
        return new UserEntity(RESULT_NO_ACCOUNT, "account service not connected", "", "");
    }

    private static void reply(Handler handler, UserEntity entity) {
        if (handler != null) {
            Message message = Message.obtain(handler);
            message.obj = entity;
            handler.sendMessage(message);
        }
    }
}
