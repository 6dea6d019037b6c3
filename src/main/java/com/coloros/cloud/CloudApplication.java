/*
 * Bootstraps the app process. onCreate first publishes the application as the static appContext.
 * If the user's storage is still locked, it force-stops its own package and stops there. Otherwise
 * it initializes RuntimeEnvironment, copies device feature flags into AppConfig, hands work to
 * background tasks built with this instance, creates notification channels and sets up the web
 * view extension with its table of JS API names. The package-private methods below are not called
 * in this class, but the task classes in this package that receive the instance can reach them.
 */
package com.coloros.cloud;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.error.UncaughtExceptionHandlerImpl;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.share.download.ShareDownloadManager;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.SpaceStatusChecker;
import com.coloros.cloud.switchstate.SwitchStateAlarmManager;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.syncfile.SyncNotifier;
import com.coloros.cloud.syncfile.SyncProviderManager;
import com.coloros.cloud.systemlibrary.SystemPropertyReader;
import com.coloros.cloud.util.AppConfig;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.DisplayUtils;
import com.coloros.cloud.util.EnvConfig;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.SyncExecutor;
import com.coloros.cloud.util.ThreadUtils;
import com.heytap.webview.extension.jsapi.JsApiRegister;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.oppo.ocloud.clouddisk.RecordManager;
import com.oppo.ocloud.clouddisk.SyncInfoProvider;
import com.oppo.ocloud.clouddisk.SyncManager;

import text.LogHelper;

public class CloudApplication extends Application{
	/**
	 * Static handle to the running application, set at the start of onCreate. RuntimeEnvironment,
	 * RepeatTimeTaskManager and others read it, so it is null until onCreate has run.
	 */
	public static Context appContext;

	public CloudApplication() {
	}

	/**
	 * Aligns per-module sync state with the smart-switch check. When syncing is allowed it writes
	 * gallery status 9 and resets all of CloudSyncFilesManager at once. Otherwise it walks each
	 * module from SpaceStatusChecker.getModules, writing status 0 with 9 and resetting that module
	 * alone.
	 */
	final void updateSyncSwitchState()
	{
		if (com.android.ex.chips.util.CloudUtils.canSyncOnSmartSwitch())
		{
			GalleryProviderUtils.updateGalleryStatus(appContext, 9);
			CloudSyncFilesManager.getInstance(AppComponentImpl.getInstance()).resetAll(true);
		}
		else
		{
			for (String module : SpaceStatusChecker.getModules())
			{
				SpaceStatusChecker.updateModuleStatus(appContext, module, 0, 9);
				CloudSyncFilesManager.getInstance(AppComponentImpl.getInstance()).reset(module);
			}
		}
	}

	/**
	 * MultiDex is installed here, before onCreate, so classes from secondary dex files can load
	 * during the rest of startup.
	 */
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		MultiDex.install(this);
	}

	public void onCreate()
	{
		super.onCreate();
		LogUtil2.warning("CloudApplication", (new StringBuilder()).append("Application onCreate").toString());
		// Assigned before anything else because CloudUtils2 and the static helpers called later
		// read appContext.
		appContext = this;
		CloudUtils2.setAppContext(appContext);
		// While the user is not unlocked, the process stops its own package by reflection and
		// returns, so none of the setup below runs. A failed reflective call is only logged, and
		// onCreate still returns.
		if (!CloudDeviceInfo.isUserUnlocked(appContext))
		{
			LogUtil2.debug("CloudApplication", (new StringBuilder()).append("Application onCreate, forceStopCloud").toString());
			LogUtil2.warning("Utils", "forceStopCloud");
			if (appContext != null)
			{
				try
				{
					// Stops this package through ActivityManager.forceStopPackage
					com.android.ex.chips.util.CloudUtils.invokeVoidMethod("android.app.ActivityManager",
							appContext.getSystemService(ACTIVITY_SERVICE), "forceStopPackage",
							new Class[]{String.class}, new Object[]{appContext.getPackageName()});
				}
				catch (Exception exception)
				{
					LogHelper.logException("forceStopCloud exception:", exception, "Utils");
				}
			}
			return;
		}
		// RuntimeEnvironment is set up before the managers so the region mark and developer-mode
		// flag exist when they start.
		RuntimeEnvironment.init(this);
		CloudSyncManager.setAppContext(getApplicationContext());
		SyncProviderManager.setContext(getApplicationContext());
		PackageManager packageManager = getPackageManager();
		// Without a PackageManager, the AppConfig feature flags keep whatever values they already
		// had.
		if(packageManager == null)
		{
			LogUtil2.error("FeatureOption", "loadFeatureOption, cannot get packageManager!");
		}
		else
		{
			AppConfig.isJobSchedulerSupported = packageManager.hasSystemFeature("oppo.jobscheduler.support");
			packageManager.hasSystemFeature("oppo.hw.manufacturer.mtk");
			AppConfig.isMultiAppSupported = packageManager.hasSystemFeature("oppo.multiapp.support");
			AppConfig.isRuntimePermissionAlertSupported = packageManager.hasSystemFeature("oppo.runtime.permission.alert.support");
			AppConfig.isSelfProtectSupported = packageManager.hasSystemFeature("oppo.selfprotect.support");
			AppConfig.isLowRamDevice = packageManager.hasSystemFeature("oppo.rom.lowram.support");
			// Relight counts as supported only when the system property is exactly "1"; an absent
			// property falls back to "0".
			boolean isRelightSupport = "1".equals(SystemPropertyReader.getProperty(appContext, "ro.camera.relight.enable", "0"));
			LogHelper.logBoolean("initSupportRelight supported: ", isRelightSupport, "FeatureOption");
			AppConfig.isRelightSupported = isRelightSupport;
			AppConfig.isDrmSupported = packageManager.hasSystemFeature("oppo.drm.support");
		}
		AppComponentImpl.getInstance().init(this);
		// The background tasks receive this instance; onCreate uses none of their results and goes
		// on at once.
		ThreadUtils.runInBackground(new InitInThreadTask(this));

		ThreadUtils.runInBackground(new GalleryStartupTask(this));
		// DeferredInitTask starts only once the license flag has been persisted; initStatistics is
		// one place that can set that flag.
		boolean isLicenseShown = PersistPrefUtils.isLicenseShown(appContext);
		if (isLicenseShown)
			ThreadUtils.runInBackground(new DeferredInitTask(this));
		DisplayUtils.initScreenSize(this);
		DeviceStatusDispatcher.getInstance(appContext).checkUserUnlockStatus();

		this.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());


		ShareDownloadManager.INSTANCE.setContext(getApplicationContext());
		SyncNotifier.getInstance().register(getApplicationContext());

		NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		// Channels exist only from API 26 on. Creating a channel whose ID already exists on a
		// later start updates it rather than adding a duplicate.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID_SYNC", "com.coloros.cloud.SYNC", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationChannel notificationChannel1 = new NotificationChannel("CHANNEL_ID_TIPS", "com.coloros.cloud.TIPS", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationChannel notificationChannel2 = new NotificationChannel("CHANNEL_ID_INVITE", "com.coloros.cloud.INVITE", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(notificationChannel);
			notificationManager.createNotificationChannel(notificationChannel1);
			notificationManager.createNotificationChannel(notificationChannel2);
		}

		CloudDiskManager.getInstance().init(this);

		SyncInfoProvider.init(appContext);
		SyncManager.initContext(appContext);
		RecordManager.init(appContext);
            
		// The web view extension is configured with WebViewUrlHandler as its URL interceptor
		// before the JS API names are registered.
		com.heytap.webview.extension.WebViewConfig.Builder builder = new com.heytap.webview.extension.WebViewConfig.Builder();
		WebViewUrlHandler urlHandlerImpl = new WebViewUrlHandler(this);
		builder.setUrlInterceptor(urlHandlerImpl);
            
		com.heytap.webview.extension.WebViewExtension.init(this, builder.build());
		// Each call binds a JS method name to an executor class. The names are grouped by prefix
		// into cloud_common, cloud_share_album, cloud_pay and cloud_family_space.
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.setAllCloudSwitchStatus", com.coloros.cloud.webext.js.cloudcommon.SetAllCloudSwitchStatusJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.refresh", com.coloros.cloud.webext.js.cloudcommon.RefreshJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.getHeaderJson", com.coloros.cloud.webext.js.cloudcommon.GetHeaderJsonJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.getToken", com.coloros.cloud.webext.js.cloudcommon.GetTokenJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.saveImage", com.coloros.cloud.webext.js.cloudcommon.SaveImageJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.getCloudSwitchStatus", com.coloros.cloud.webext.js.cloudcommon.GetCloudSwitchStatusJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.openDpPage", com.coloros.cloud.webext.js.cloudcommon.OpenDpPageJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.getTargetCloudSwitchStatus", com.coloros.cloud.webext.js.cloudcommon.GetTargetCloudSwitchStatusJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.startLogin", com.coloros.cloud.webext.js.cloudcommon.StartLoginJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.openBrowser", com.coloros.cloud.webext.js.cloudcommon.OpenBrowserJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.showClientDialog", com.coloros.cloud.webext.js.cloudcommon.ShowClientDialogJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.getClientContext", com.coloros.cloud.webext.js.cloudcommon.GetClientContextJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.showToast", com.coloros.cloud.webext.js.cloudcommon.ShowToastJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.setTargetCloudSwitchStatus", com.coloros.cloud.webext.js.cloudcommon.SetTargetCloudSwitchStatusJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.onFinish", com.coloros.cloud.webext.js.cloudcommon.OnFinishJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.getPackageInfo", com.coloros.cloud.webext.js.cloudcommon.GetPackageInfoJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.onFinishAll", com.coloros.cloud.webext.js.cloudcommon.OnFinishAllJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.showProgress", com.coloros.cloud.webext.js.cloudcommon.ShowProgressJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.setCoverLayout", com.coloros.cloud.webext.js.cloudcommon.SetCoverLayoutJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.startActivity", com.coloros.cloud.webext.js.cloudcommon.StartActivity.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.setTitleBar", com.coloros.cloud.webext.js.cloudcommon.SetTitleBarJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_common.printLog", com.coloros.cloud.webext.js.cloudcommon.PrintLogJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_share_album.getHost", com.coloros.cloud.webext.album.HostApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_share_album.refreshFinish", com.coloros.cloud.webext.album.RefreshFinishApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_share_album.isPictureDeleted", com.coloros.cloud.webext.album.PictureDeletedApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_share_album.jumpToAnotherPage", com.coloros.cloud.webext.album.JumpToPageApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_share_album.showPicDetail", com.coloros.cloud.webext.album.PicDetailApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_pay.pay", com.coloros.cloud.webext.pay.PayJsApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_pay.getPayChannel", com.coloros.cloud.webext.pay.PayChannelApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_pay.getCloudPayVersion", com.coloros.cloud.webext.pay.CloudPayVersionApi.class);
		JsApiRegister.INSTANCE.registerJsApiExecutor("cloud_family_space.startFamilyManageActivity", com.coloros.cloud.webext.family.StartFamilyManageApi.class);
		// AppInitTask is queued last, after the web view setup and the JS API names are in place.
		ThreadUtils.runInBackground(new AppInitTask(this));
	}

	/**
	 * Android calls onTerminate only in emulated processes, so on a real device the observer
	 * removal and executor shutdown here do not run when the process is killed.
	 */
	public void onTerminate()
	{
		LogUtil2.warning("CloudApplication", (new StringBuilder()).append("Application onTerminate").toString());
		AppComponentImpl.getInstance().getAccountHelper().unregisterObserver();
		SyncExecutor.getInstance().shutdown();
		super.onTerminate();
	}

	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Passes the trim level to Glide so its memory caches shrink with the system's request.
		com.bumptech.glide.Glide.get(this).trimMemory(level);
	}

	/**
	 * Runs in this order: load the gallery sync flag from the gallery provider, install the
	 * uncaught-exception handler, reschedule switch-state alarms, report switch states in the
	 * background, then refresh dispersed sync.
	 */
	final void initManagers()
	{
		RuntimeEnvironment.initGallerySwitchState();
		UncaughtExceptionHandlerImpl.getInstance().register();
		SwitchStateAlarmManager.getInstance().rescheduleAlarm();
		RepeatTimeTaskManager.getInstance().uploadSwitchState();
		DisperseSyncManager.getInstance().refreshSync();
	}

	final void markCloudIntegrated()
	{
		// The global setting reads as 0 when missing. After the first report it is written as 1,
		// so later starts skip the event.
		int integrated = Settings.Global.getInt(appContext.getContentResolver(), "cloud_integrated", 0);
		if(integrated == 0)
		{
			com.android.ex.chips.util.CloudUtils.reportEvent("device_integrate_cloud_service");
			Settings.Global.putInt(appContext.getContentResolver(), "cloud_integrated", 1);
		}
	}

	final void registerSavingMode()
	{
		LogUtil2.debug("CloudApplication", "registerSavingMode()");
		try
		{
			// Watches only the exact is_smart_enable system setting, not its descendants, with
			// callbacks posted to the main looper. A registration failure is logged and startup
			// goes on.
			appContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("is_smart_enable"), false, new SavingModeObserver(this, new Handler(Looper.getMainLooper())));
		}
		catch(Exception exception)
		{
			LogUtil2.error("CloudApplication", String.format("registerContentObserver error = \u3010%s\u3011", exception));
		}
	}

	/**
	 * Builds the statistics config with the switch on and CTA passed, then picks config value 1
	 * for debug builds and 0 otherwise. The license flag is persisted when space status is OK or
	 * the guide switch is on. The final CTA check result mirrors that persisted flag, so a device
	 * that never had the flag set is reported as not passed.
	 */
	final void initStatistics(Context context) {
		com.heytap.statistics.config.StatisticsConfig.Builder configBuilder = new com.heytap.statistics.config.StatisticsConfig.Builder();
		configBuilder.setSwitchOn(true);
		configBuilder.setDebugEnabled(false);
		configBuilder.setCtaPassed(true);
		configBuilder.setInitialize(true);
		com.heytap.statistics.StatisticsEntry.initStatistics(context, configBuilder.build());
		if(EnvConfig.isDebug())
			com.heytap.statistics.helper.ConfigManager.getInstance().setConfigValue(1);
		else
			com.heytap.statistics.helper.ConfigManager.getInstance().setConfigValue(0);
		if(SpaceStatusChecker.isSpaceStatusOk(appContext) || LoginRunnable.isGuideSwitchOn())
			PersistPrefUtils.markLicenseShown(appContext);
		if(PersistPrefUtils.isLicenseShown(context))
			com.heytap.statistics.StatisticsEntry.setCtaCheckPassed(true);
		else
			com.heytap.statistics.StatisticsEntry.setCtaCheckPassed(false);
		LogUtil2.warning("CloudApplication", LogHelper.newBuilder("had show license = ").append(PersistPrefUtils.isLicenseShown(context)).toString());
	}

	public static void doNothing() {
	}
}
