/*
 * Keeps one process-wide binding to the encryption service and hands out its interface, binding on
 * demand and blocking the caller until a connection arrives or ten seconds pass. getService
 * fetches the singleton, calls bind when no interface is held, then waits on lock; the connection
 * object and death recipient are each given this instance. The service field is shared state
 * between them, and unbind clears it together with bound so the next getService binds again.
 */
package com.coloros.encryption;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;
import text.LogHelper;

public class EncryptionInstance {
    private static EncryptionInstance instance;
    /**
     * waitForBinding sleeps on this monitor and rechecks service every time it wakes.
     */
    final Object lock = new Object();
    EncyptionInterface service;
    //程序崩溃后，aidl连接挂掉后进行处理
    IBinder.DeathRecipient deathRecipient = new ServiceDeathRecipient(this);
    private Context context;
    private ServiceConnection connection = new EncryptionServiceConnection(this);
    private boolean bound;
    
    private EncryptionInstance() {
        context = CloudApplication.appContext;
    }
    
    // Waits up to 10 seconds for the service connection to notify the lock.
    private void waitForBinding() {
        synchronized (lock) {
            try {
                long deadline = System.currentTimeMillis() + 10000;
                long remaining = 10000;
                // Remaining time is recomputed after each wake, so early wakes never stretch the
                // total past ten seconds; woken after 3 s with service still null, it waits about
                // 7 s more. The loop can end with service still null.
                while (service == null && remaining > 0) {
                    lock.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                LogUtil2.error("EncryptionInstance", "setLock, InterruptedException=" + e);
            }
        }
    }
    
    public void unbind() {
        LogUtil2.debug("EncryptionInstance", "-------unbindEncryptionService--------");
        // bind sets bound before calling bindService; if unbindService throws, the error is logged
        // and bound and service keep their values.
        if (bound) {
            try {
                context.unbindService(connection);
                bound = false;
                service = null;
            } catch (Exception e) {
                LogUtil2.error("EncryptionInstance", e.getMessage());
            }
        }
    }
    
    public static EncyptionInterface getService() {
        EncryptionInstance instance = EncryptionInstance.getInstance();
        // The result is null when no connection arrives within the wait, so callers must handle
        // null.
        if (instance.service == null) {
            instance.bind();
            instance.waitForBinding();
        }
        return instance.service;
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static EncryptionInstance getInstance() {
        if (instance == null) {
            instance = new EncryptionInstance();
        }
        return instance;
    }
    
    public void bind() {
        LogUtil2.debug("EncryptionInstance", "-------bindEncryptionService--------");
        if (service == null) {
            try {
                Intent intent = new Intent("com.coloros.encryption.EncyptionService");
                // setPackage makes the intent explicit, which bindService requires on current
                // Android.
                intent.setPackage("com.coloros.encryption");
                bound = true;
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LogHelper.e("bindEncryptionService, e=", e, "EncryptionInstance");
            }
        }
    }
    
}
