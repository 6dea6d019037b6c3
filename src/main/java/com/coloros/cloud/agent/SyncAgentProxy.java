/*
 * Forwards each sync step of a module to a separate service, reached through an explicit Intent,
 * by binding to it and exchanging Messenger messages. A step refills the shared send bundle with
 * the caller's data and the current account, runs a task object built for that step, then blocks
 * on one of two Bundle monitors until ReceiverHandler, on the main looper, stores the reply and
 * notifies. Replies to codes 17, 18 and 26 use the query lock and flag; the other routed codes use
 * the sync-step lock, so count and version queries never wake a waiting sync step. Replies come
 * back through the Messenger made in onCreateAgent, and onDestroyAgent unbinds.
 */
package com.coloros.cloud.agent;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.sdk.SyncResultHelper;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.WeakStaticHandler;

import text.LogHelper;

public class SyncAgentProxy extends OutwardBaseSyncAgent {
	private static final String TAG = "SyncAgentProxy";
	private static final String RETURN_KEY = "return";
	/**
	 * Each bind wait grows with the attempt: 1500, 3000, then 4500 ms, so bindSyncServiceBlock
	 * blocks for at most about 9 seconds before it gives up.
	 */
	private static final int SERVICE_CONNECT_RETRY_TIMES = 3;
	private static final int SERVICE_CONNECT_RETRY_DURATION = 1500;
	/**
	 * Length of one wait slice in the reply loops; a missing reply only makes the loop re-check
	 * the connection every 5 seconds, it does not end the wait.
	 */
	private static final int WAIT_FOR_RETURN_DURATION = 5000;
	/**
	 * Serves both as the monitor and as the slot that carries a sync-step reply under RETURN_KEY
	 * from the handler thread to the waiting thread.
	 */
	final Bundle mWaitForReturnLock = new Bundle();
	/**
	 * Same role for replies to count and version queries, kept apart so that these never wake a
	 * waiting sync step.
	 */
	final Bundle mWaitForNotSyncReturnLock = new Bundle();
	final Object mServiceConnectLock = new Object();
	private boolean mHasSmallBinaryFiles = false;
	/**
	 * Volatile because the handler thread clears these flags while the sync thread tests them.
	 */
	private volatile boolean mIsWaitReturn;
	private volatile boolean mIsWaitNotSyncReturn;
	/**
	 * Set as soon as bindService is called, so unbindSyncService also releases a bind whose
	 * connection never completed.
	 */
	private volatile boolean mBindIssued;
	Messenger mAgentService;
	/**
	 * Shared outgoing payload, cleared and refilled by updateSendBundle before each sync step.
	 */
	Bundle mSendBundle = new Bundle();
	private String mModuleName;
	private ServiceConnection mConn;
	private Intent mIntent;
	private Messenger mMessenger;
	private Handler mReceiverHandler;

	private String mPackageName;

	/**
	 * The target component is packageName with action used as the class name; the connection
	 * callback is given this proxy.
	 */
	public SyncAgentProxy(String packageName, String action, String moduleName, boolean hasSmallBinary) {
		mConn = new ProxyServiceConnection(this);
		mIntent = new Intent();
		this.mIntent.setClassName(packageName, action);
		this.mModuleName = moduleName;
		mPackageName = packageName;
		mHasSmallBinaryFiles = hasSmallBinary;
	}

	/**
	 * Binds only when no service Messenger is held, then checks mIsServiceConnected between timed
	 * waits on mServiceConnectLock, which a notify can cut short. After the last wait it returns
	 * without error even if still unconnected; the next waitForReturn or waitForNotSyncReturn then
	 * throws ServiceConnectFailException because mAgentService is still null.
	 */
	final void bindSyncServiceBlock() {
		if (mAgentService == null) {
			LogUtil2.debug(TAG, "mAgentService is null, start bind.");
			// Falls back to the component's context; if that is also missing, nothing is bound and
			// the method just returns.
			if (null == this.mContext) {
				this.mContext = ((AppComponentImpl) this.mCloudContext).getContext();
				if (null == this.mContext) {
					LogUtil2.error(TAG, "CloudContext not init");
					return;
				}
			}
			this.mContext.bindService(this.mIntent, mConn, Context.BIND_AUTO_CREATE);
			mBindIssued = true;
			int time = 0;
			while (time < SERVICE_CONNECT_RETRY_TIMES) {
				if (mIsServiceConnected) {
					break;
				}
				time ++;
				synchronized (mServiceConnectLock) {
					try {
						mServiceConnectLock.wait(time * SERVICE_CONNECT_RETRY_DURATION);
					} catch (Exception e) {
						LogUtil2.error(TAG, "bindService e:" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Runs on the main-looper handler; clearing the flag and storing the reply under the lock
	 * before notify means the waiter sees both once it leaves its loop.
	 */
	private void receiveNotSyncReturn(Bundle receivedBundle) {
		synchronized (mWaitForNotSyncReturnLock) {
			LogUtil2.debug(TAG, "receiveNotSyncReturn bundle" + receivedBundle.toString());
			mIsWaitNotSyncReturn = false;
			mWaitForNotSyncReturnLock.putBundle(RETURN_KEY, receivedBundle);
			mWaitForNotSyncReturnLock.notify();
		}
	}

	/**
	 * Sync-step counterpart, with the same order of flag, bundle and notify on mWaitForReturnLock.
	 */
	private void receiveReturn(Bundle receivedBundle) {
		synchronized (mWaitForReturnLock) {
			LogUtil2.debug(TAG, "receiveReturn bundle" + receivedBundle.toString());
			mIsWaitReturn = false;
			mWaitForReturnLock.putBundle(RETURN_KEY, receivedBundle);
			mWaitForReturnLock.notify();
		}
	}

	/**
	 * Sends what and arg1 with the bundle as data; replyTo is the Messenger from onCreateAgent, so
	 * replies reach ReceiverHandler only after that hook has run. With no service it just returns,
	 * and send failures are logged, not thrown, so a waiter keeps looping until the service is
	 * dropped.
	 */
	final void sendMessage(int what, Bundle bundle, int arg1) {
		LogUtil2.warning(TAG, "sendMessage:" + what + ", async:" + arg1 + ", bundle =" + bundle);
		if (mAgentService == null) {
			LogUtil2.error(TAG, "sendMessage mService == null");
			return;
		}
		try {
			Bundle sendBundle = bundle;
			Message message = Message.obtain(null, what, arg1, 0, null);
			message.setData(sendBundle);
			message.replyTo = mMessenger;
			mAgentService.send(message);
		} catch (Exception e) {
			LogHelper.logException(e, new StringBuilder("sendMessage e:"), TAG);
		}
	}

	/**
	 * Uses the component's context rather than mContext; the fields are reset only when
	 * unbindService does not throw.
	 */
	private void unbindSyncService() {
		if (mAgentService != null || mBindIssued) {
			try {
				((AppComponentImpl) this.mCloudContext).getContext().unbindService(mConn);
				mAgentService = null;
				mBindIssued = false;
			} catch (Exception e) {
				LogHelper.logException(e, new StringBuilder("unbindService e:"), TAG);
			}
		}
	}

	/**
	 * Synchronized so two callers cannot interleave the clear and the fill; a null bundle leaves
	 * only the current account under "account".
	 */
	private synchronized void updateSendBundle(Bundle bundle) {
		mSendBundle.clear();
		if (bundle != null) {
			mSendBundle.putAll(bundle);
		}
		mSendBundle.putParcelable("account", AppComponentImpl.getInstance().getCurrentAccount());
	}

	/**
	 * Adds the account to the given bundle, or to a new one when it is null, and returns it
	 * without touching mSendBundle.
	 */
	final Bundle updateSendBundleAsync(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putParcelable("account", AppComponentImpl.getInstance().getCurrentAccount());
		return bundle;
	}

	/**
	 * The flag is set before the lock is taken, and the task runs inside the lock. The reply needs
	 * the same lock, so it cannot be stored and notified before wait releases the lock, and no
	 * notify is lost. Timeouts and interrupts just loop, so the wait ends only on a reply, or with
	 * a throw once mAgentService becomes null.
	 */
	private Bundle waitForNotSyncReturn(Runnable task) throws ServiceConnectFailException {
		if (mAgentService == null) {
			LogUtil2.error(TAG, "waitForNotSyncReturn, mService == null");
			throw new ServiceConnectFailException();
		}
		mIsWaitNotSyncReturn = true;
		synchronized (mWaitForNotSyncReturnLock) {
			if (task != null) {
				task.run();
			}
			while (mIsWaitNotSyncReturn) {
				if (mAgentService == null) {
					LogUtil2.error(TAG, "waitForNotSyncReturn, mService == null");
					throw new ServiceConnectFailException();
				}
				// Cleared on every pass, so the value read after the loop is the one stored by the
				// reply that ended it.
				mWaitForNotSyncReturnLock.putBundle(RETURN_KEY, null);
				try {
					mWaitForNotSyncReturnLock.wait(WAIT_FOR_RETURN_DURATION);
				} catch (InterruptedException e) {
					LogUtil2.error(TAG, "waitForNotSyncReturn e:" + e.getMessage());
				}
			}
		}
		return mWaitForNotSyncReturnLock.getBundle(RETURN_KEY);
	}

	/**
	 * Same handshake as waitForNotSyncReturn, on the sync-step lock and flag; callers fill
	 * mSendBundle first, then pass the task for their step.
	 */
	private Bundle waitForReturn(Runnable task) throws ServiceConnectFailException {
		if (mAgentService == null) {
			LogUtil2.error(TAG, "waitForReturn, mService == null");
			throw new ServiceConnectFailException();
		}
		mIsWaitReturn = true;
		synchronized (mWaitForReturnLock) {
			if (task != null) {
				task.run();
			}
			while (mIsWaitReturn) {
				if (mAgentService == null) {
					LogUtil2.error(TAG, "waitForReturn, mService == null");
					throw new ServiceConnectFailException();
				}
				mWaitForReturnLock.putBundle(RETURN_KEY, null);
				try {
					mWaitForReturnLock.wait(WAIT_FOR_RETURN_DURATION);
				} catch (InterruptedException e) {
					LogUtil2.error(TAG, "waitForReturn e:" + e.getMessage());
				}
			}
		}
		return mWaitForReturnLock.getBundle(RETURN_KEY);
	}

	/**
	 * Sends with the account attached but does not wait, since ReceiverHandler routes no reply for
	 * this code.
	 */
	@Override
	public void cancelManualRecovery() {
		super.cancelManualRecovery();
		sendMessage(25, updateSendBundleAsync(null), 0);
	}

	@Override
	protected Bundle getAllData(String accountName) throws ServiceConnectFailException {
		// accountName is only logged; the request carries the shared bundle with the current
		// account.
		LogHelper.logString("getAllData  moduleName  ", accountName, TAG);
		updateSendBundle(null);
		Bundle bundle = waitForReturn(new SyncInitMessageRunnable(this));
		LogHelper.logBundle("getAllData result =", bundle, TAG);
		return bundle;
	}

	@Override
	protected Bundle getDirtyData(String time) throws ServiceConnectFailException {
		updateSendBundle(null);
		Bundle bundle = waitForReturn(new SyncMessage3Task(this));
		LogHelper.logBundle("getDirtyData result =", bundle, TAG);
		return bundle;
	}

	public String getMetaDataVersion() throws ServiceConnectFailException {
		// Binds on its own instead of relying on onPreparePerformSync; an empty string comes back
		// when there is no reply bundle or the version is empty.
		bindSyncServiceBlock();
		updateSendBundleAsync(null);
		Bundle receivedBundle = waitForNotSyncReturn(new SyncMessage18Task(this));
		if (receivedBundle != null) {
			String metaDataVersionStr = receivedBundle.getString("module_meta_data_version");
			LogUtil2.info(TAG, "getMetaDataVersion = " + metaDataVersionStr);
			if (!TextUtils.isEmpty(metaDataVersionStr)) {
				return String.valueOf(metaDataVersionStr);
			}
		}
		return "";
	}

	/**
	 * The count arrives as a string; null or empty gives 0, and a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getModuleMetaDataCount() throws ServiceConnectFailException {
		bindSyncServiceBlock();
		updateSendBundleAsync(null);
		Bundle receivedBundle = waitForNotSyncReturn(new SyncMessage17Task(this));
		if (receivedBundle != null) {
			String metaDataCountStr = receivedBundle.getString("meta_data_count");
			LogUtil2.debug(TAG, "getModuleMetaDataCount = " + metaDataCountStr);
			if (!TextUtils.isEmpty(metaDataCountStr)) {
				return Integer.parseInt(metaDataCountStr);
			}
		}
		return 0;
	}

	@Override
	public String getModuleName() {
		return mModuleName;
	}

	/**
	 * Unlike the other queries it swallows ServiceConnectFailException and reports 0; a reply
	 * without the key also gives 0, because getInt defaults to it.
	 */
	@Override
	public int getNotSyncDataCount() {
		try {
			int intValue = 0;
			bindSyncServiceBlock();
			updateSendBundleAsync(null);
			Bundle receivedBundle = waitForNotSyncReturn(new SyncMessage26Task(this));
			if (receivedBundle != null) {
				intValue = receivedBundle.getInt("not_sync_meta_data_count");
				LogUtil2.debug(TAG, "getNotSyncDataCount = " + intValue);
				return intValue;
			}
			return intValue;
		} catch (ServiceConnectFailException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	protected Bundle getSmallBinaryFilesDownloadRequestData() throws ServiceConnectFailException {
		updateSendBundle(null);
		Bundle bundle = waitForReturn(new SyncMessage14Task(this));
		LogHelper.logBundle("getSmallBinaryFilesDownloadRequestData result =", bundle, TAG);
		return bundle;
	}

	@Override
	protected Bundle getSmallBinaryFilesUploadData() throws ServiceConnectFailException {
		updateSendBundle(null);
		Bundle bundle = waitForReturn(new SyncMessage12Task(this));
		LogHelper.logBundle("getSmallBinaryFilesUploadData result =", bundle, TAG);
		return bundle;
	}

	/**
	 * False when there is no reply or the key is missing; the outcome is reported together with
	 * time before it is returned.
	 */
	@Override
	protected boolean hasDirtyData(String time) throws ServiceConnectFailException {
		updateSendBundle(null);
		boolean hasDirtyData = false;
		Bundle bundle = waitForReturn(new SyncMessage2Task(this));
		if (bundle != null) {
			hasDirtyData = bundle.getBoolean("has_dirty_data", false);
		}
		LogUtil2.warning(TAG, "hasDirtyData = " + hasDirtyData);
		CloudUtils.reportDirtyData(AppComponentImpl.getInstance().getContext(), hasDirtyData, time);
		return hasDirtyData;
	}

	@Override
	public boolean hasSmallBinaryFiles() {
		return mHasSmallBinaryFiles;
	}

	/**
	 * Marks sync as enabled, then binds and syncs on a background thread, except for the calendar
	 * module, which is only logged.
	 */
	@Override
	public void onAccountLogin(Account account) {
		LogUtil2.debug(TAG, "onAccountLogin!");
		mSyncEnabled = true;
		if ("calendar".equals(getModuleName())) {
			LogUtil2.warning(TAG, "onAccountLogin calendar cant use");
		} else {
			ThreadUtils.runInBackground(new BindAndSyncTask(this));
		}
	}

	/**
	 * Disables sync first, then binds and deletes in the background, passing on whether cloud data
	 * is to be deleted.
	 */
	@Override
	public void onAccountLogout(boolean deleteCloudData, Account account) {
		LogUtil2.info(TAG, "onAccountLogout! module = " + getModuleName() + ", deleteData = " + deleteCloudData);
		mSyncEnabled = false;
		ThreadUtils.runInBackground(new BindAndDeleteTask(this, deleteCloudData));
	}

	/**
	 * Only disabling schedules background work; enabling just reaches the base class.
	 */
	@Override
	public void onAutoSyncEnabled(boolean enabled) {
		super.onAutoSyncEnabled(enabled);
		if (!enabled) {
			ThreadUtils.runInBackground(new UpdateBundleTask(this));
		}
	}

	/**
	 * The base hook runs first; the service then gets "handle_msg_result" set to whether the
	 * result is empty, plus a text from SyncResultHelper.
	 */
	@Override
	protected void onBackupEnd(SyncResult autoSyncResult, boolean flag) throws ServiceConnectFailException {
		super.onBackupEnd(autoSyncResult, flag);
		Bundle bundle = new Bundle();
		bundle.putBoolean("handle_msg_result", autoSyncResult.isEmpty());
		bundle.putString("handle_msg_result_msg", SyncResultHelper.getSyncResultMsg(autoSyncResult));
		updateSendBundle(bundle);
		waitForReturn(new SyncMessage5Task(this));
	}

	/**
	 * Forwards the caller's bundle with the account added and waits for the service's reply.
	 */
	@Override
	protected void onBackupStart(Bundle bundle) throws ServiceConnectFailException {
		super.onBackupStart(bundle);
		updateSendBundle(bundle);
		waitForReturn(new SyncMessage0Task(this));
	}

	/**
	 * The handler runs on the main looper, so replies are handled there; a wait made on the main
	 * thread would block the very replies it waits for.
	 */
	@Override
	public void onCreateAgent() {
		super.onCreateAgent();
		LogUtil2.debug(TAG, "onCreateAgent [" + mModuleName + "]");
		mReceiverHandler = new ReceiverHandler(this, CloudApplication.appContext.getMainLooper());
		mMessenger = new Messenger(mReceiverHandler);
	}

	/**
	 * Drops the handler and messenger so no further replies are received, empties the shared
	 * bundle and unbinds.
	 */
	@Override
	public void onDestroyAgent() {
		super.onDestroyAgent();
		LogUtil2.debug(TAG, "onDestroyAgent [" + mModuleName + "]");
		mReceiverHandler = null;
		mMessenger = null;
		mSendBundle.clear();
		unbindSyncService();
	}

	/**
	 * Grants the module's data URI to the service package when a package is known, then binds
	 * before the sync steps start.
	 */
	@Override
	protected void onPreparePerformSync() {
		if (!TextUtils.isEmpty(this.mPackageName)) {
			CloudUtils2.grantSyncDataUri(this.mContext, this.mPackageName, this.mModuleName);
		}
		bindSyncServiceBlock();
	}

	/**
	 * For the contact module with a connected service, the recovery process type pref is reset to
	 * TYPE_DEFAULT before the reply wait.
	 */
	@Override
	protected void onRecoveryEnd(SyncResult result) throws ServiceConnectFailException {
		super.onRecoveryEnd(result);
		Bundle bundle = new Bundle();
		bundle.putBoolean("handle_msg_result", result.isEmpty());
		bundle.putString("handle_msg_result_msg", SyncResultHelper.getSyncResultMsg(result));
		updateSendBundle(bundle);
		Runnable syncRunnable = new SyncMessage8Task(this);
		if ("contact".equals(getModuleName()) && this.mIsServiceConnected) {
			PrefUtils.setContactsRecoveryProcessType(CloudApplication.appContext, "TYPE_DEFAULT");
		}
		waitForReturn(syncRunnable);
	}

	/**
	 * The recovery state is handed to the task rather than put into the bundle.
	 */
	@Override
	protected void onRecoveryStart(int recoveryState) throws ServiceConnectFailException {
		super.onRecoveryStart(recoveryState);
		updateSendBundle(null);
		waitForReturn(new RecoveryTypeTask(this, recoveryState));
	}

	@Override
	protected void onSmallBinaryFilesSyncEnd() throws ServiceConnectFailException {
		updateSendBundle(null);
		waitForReturn(new SyncMessage16Task(this));
	}

	@Override
	protected void onSmallBinaryFilesSyncStart() throws ServiceConnectFailException {
		updateSendBundle(null);
		waitForReturn(new SyncMessage11Task(this));
	}

	/**
	 * The server's backup result bundle is forwarded with the account added.
	 */
	@Override
	protected void processBackupResultFromServer(Bundle bundle) throws ServiceConnectFailException {
		updateSendBundle(bundle);
		waitForReturn(new SyncFinishMessageRunnable(this));
	}

	@Override
	protected Bundle processRecoveryDataFromServer(Bundle bundle) throws ServiceConnectFailException {
		updateSendBundle(bundle);
		Bundle resultBundle = waitForReturn(new SyncMessage7Task(this));
		LogHelper.traceBundle("processRecoveryDataFromServer result =", resultBundle, TAG);
		return resultBundle;
	}

	@Override
	protected void processSmallBinaryFilesDownloadResult(Bundle bundle) throws ServiceConnectFailException {
		updateSendBundle(bundle);
		waitForReturn(new SyncMessage15Task(this));
	}

	@Override
	protected void processSmallBinaryFilesUploadResult(Bundle bundle) throws ServiceConnectFailException {
		updateSendBundle(bundle);
		waitForReturn(new SyncMessage13Task(this));
	}

	/**
	 * Left empty: server-side changes cause no call to the service here.
	 */
	@Override
	public void onServerDataChanged() {
	}

	/**
	 * Dispatches the service's replies by message code to the two wait slots.
	 */
	private static class ReceiverHandler extends WeakStaticHandler {
		public ReceiverHandler(SyncAgentProxy proxy, Looper looper) {
			super(proxy, looper);
		}

		@Override
		protected void onMessage(Message message, Object proxy) {
			SyncAgentProxy syncproxy = (SyncAgentProxy) proxy;
			LogUtil2.warning(TAG, "ReceiverHandler" + message.toString());
			// Codes 0 to 8 and 11 to 16 go to the sync-step slot, and 17, 18 and 26 to the query
			// slot; any other code, 9 and 10 included, is dropped, so a waiter for such a code
			// would not be woken.
			switch (message.what) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
					syncproxy.receiveReturn(message.getData());
					return;
				case 17:
				case 18:
				case 26:
					syncproxy.receiveNotSyncReturn(message.getData());
					return;
				default:
					return;
			}
		}
	}
}
