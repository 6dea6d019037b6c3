/*
 * Acts as the app-wide entry point of the feedback SDK, keeping settings in static fields that are
 * set once and read by every launch method. The constructor reads the product code from the
 * manifest and builds the log directory from it, then hands that directory to FbLog. Three private
 * helpers do all the launching; every public openFeedback variant forwards to one of them. The
 * reply-count side works through a bound IQueryService, and getNewReplyCount only returns real
 * data after mConn has connected.
 */
package com.customer.feedback.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.customer.feedback.sdk.activity.FeedbackActivity;
import com.customer.feedback.sdk.aidl.IGetReplyCallback;
import com.customer.feedback.sdk.aidl.IQueryService;
import com.customer.feedback.sdk.log.FbLog;
import com.customer.feedback.sdk.service.NetLogService;
import com.customer.feedback.sdk.util.HeaderInfoHelper;
import com.customer.feedback.sdk.util.HeaderInterface;
import com.customer.feedback.sdk.util.LogUtil;
import com.customer.feedback.sdk.util.NotificationHelper;
import com.customer.feedback.sdk.util.UploadListener;

public class FeedbackHelper {
    public static final String FEEDBACK_INTENT_DETAIL = "intent_detail";
    private static String TAG = "FeedbackHelper";
    /**
     * Intent extra key for the redirect flag that both redirect helpers add.
     */
    public static final String REDIRECT_TO_FEEDBAC = "redirect_to_feedback";

    /**
     * 应用apk版本名
     */
    public static final String INTENT_APP_VERSION = "intent_app_version";
    /**
     * Relative suffix below the storage root; the constructor overwrites this static with the
     * absolute directory.
     */
    private static String path = "/Acme/Feedback/FbLog/";
    /**
     * Stays empty until getInstance has built the singleton, and the AppCode launch helper adds
     * the log_path extra only when this is non-empty.
     */
    private static String mFeedbackLogPath = "";
    /**
     * Key passed to every IQueryService call.
     */
    private String mAppCode = "";
    /**
     * Set in onServiceConnected and cleared on disconnect or by disableNotify, so it may be null
     * at any time.
     */
    private IQueryService mIQueryService = null;
    private Context mContext = null;
    /**
     * Becomes true only after the reply callback registered without a RemoteException, and
     * disableNotify unbinds only when it is true.
     */
    private boolean mIsBound = false;
    /**
     * Registered at connect time with whatever value it holds then, so set it through
     * setNewReplyCallback before the service connects.
     */
    private IGetReplyCallback.Stub mCallBack = null;

    public static String mUserAccountID = "";
    public static String mUserAccountName = "";
    /**
     * Defaults to false, which turns both enableNotify variants into no-ops until
     * setNetworkUserAgree(true) is called.
     */
    private static boolean mIsNetworkUserAgree = false;
    private static String appVersion = "";

    public static boolean sNotificationDiract = false;
    private static NetworkStatusListener mNetworkStatusListener;

    private static FeedbackHelper mFeedbackHelper;

    /**
     * Reports whether the network is available; the listener is kept in a static field and read
     * back through getNetworkStatusListener.
     */
    public interface NetworkStatusListener {
        void returnNetworkStatus(boolean netAvailable);
    }


    private FeedbackHelper(Context context) {
        // Keeps the application context when one exists, so the singleton does not hold on to the
        // Activity passed in.
        mContext = getContext(context);
        mAppCode = getAppCode(mContext);

        // Above Android P, the app-specific Documents directory is used; older releases use the
        // shared external storage root. For app code "002" the log path becomes that root, then
        // "/Acme/Feedback/FbLog/", then "002".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + path;
        } else {
            path = Environment.getExternalStorageDirectory() + path;
        }

        mFeedbackLogPath = path + mAppCode;
        //初始化log path
        FbLog.setPath(mFeedbackLogPath);
    }


    /**
     * 存在前台传入Context，此处必须处理
     */
    private static Context getContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Double-checked creation under the class lock; only the first caller's context is used, and
     * later calls return the existing instance whatever context they pass.
     */
    public static FeedbackHelper getInstance(Context context) {
        if (mFeedbackHelper == null) {
            synchronized (FeedbackHelper.class) {
                if (mFeedbackHelper == null) {
                    mFeedbackHelper = new FeedbackHelper(context);
                }
            }
        }
        return mFeedbackHelper;
    }

    /**
     * Reads the flag stored by setIntentNotifyDirect from the private preferences file, and
     * returns false for a null context or when nothing has been stored.
     */
    public static boolean getIntentNotifyDirect(Context context) {
        boolean intentDetail;
        if (context == null) {
            return false;
        } else {
            SharedPreferences sp = context.getSharedPreferences(FEEDBACK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            intentDetail = sp.getBoolean(FEEDBACK_INTENT_DETAIL, false);
        }

        return intentDetail;
    }


    private static final String FEEDBACK_SHARED_PREFERENCES = "feedback_sp_name";

    public static NetworkStatusListener getNetworkStatusListener() {
        return mNetworkStatusListener;
    }

    public static String getUserAccountID() {
        return mUserAccountID;
    }


    public static String getUserAccountName() {
        return mUserAccountName;
    }


    public static boolean isNetworkUserAgree() {
        return mIsNetworkUserAgree;
    }

    /**
     * Starts NetLogService with the target carried in the "address" extra.
     */
    public static void netDiag(Context context, String address) {
        Intent netDialintent = new Intent(context, NetLogService.class);
        netDialintent.putExtra("address", address);
        context.startService(netDialintent);
    }

    /**
     * 新反馈页下的uplog方法
     */
    @Deprecated
    public static void openFeedBackUpLog(Context context, UploadListener listener) {
        // Passing (null, false) selects the bundle overload, so the notification is hidden and no
        // app code or log path is added.
        openFeedbackRedirectPri(context, null, false);
        //把UploadLog的回调方法传给下一个界面
        HeaderInterface.setUploadListener(listener);
    }

    public static void openFeedBackUpLog(Activity activity, UploadListener listener) {
        openFeedbackRedirectPri(activity, null, false);
        HeaderInterface.setUploadListener(listener);
    }


    public void FbLogE(String Tag) {
        FbLog.e(Tag);
    }

    public void FbLogV(String Tag) {
        FbLog.v(Tag);
    }

    public void FbLogI(String Tag) {
        FbLog.i(Tag);
    }

    public static String getFeedbackVersion() {
        return "3.2.24";
    }

    public static void setUploadListener(UploadListener uploadListener) {
        HeaderInterface.setUploadListener(uploadListener);
    }

    public static void setAppVersion(String appVersion) {
        FeedbackHelper.appVersion = appVersion;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setNetworkStatusListener(NetworkStatusListener listener) {
        mNetworkStatusListener = listener;
    }

    @Deprecated
    public static void openFeedback(Context context) {
        // The arguments (false, null) resolve to the AppCode overload, so the app code falls back
        // to the manifest meta-data.
        openFeedbackRedirectPri(context, false, null);
    }

    public static void openFeedback(Activity activity) {
        openFeedbackRedirectPri(activity, false, null);
    }

    /**
     * 这里控制启动界面的行为
     */
    private static void openFeedbackPri(Context context, int bright, boolean isOpen, FeedBackBundle bundle) {
        // Hides the SDK notification before the screen opens.
        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.hideNotification();

        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("bright", bright);
        intent.putExtra("isOpen", isOpen);
        if (bundle != null && bundle.getBundle() != null) {
            // Bundle extras are added after "bright" and "isOpen", so a bundle key with either
            // name replaces the argument value.
            intent.putExtras(bundle.getBundle());
        }
        context.startActivity(intent);
    }

    @Deprecated
    public static void openFeedback(Context context, FeedBackBundle bundle) {
        openFeedbackRedirectPri(context, bundle, false);
    }

    public static void openFeedback(Activity activity, FeedBackBundle bundle) {
        openFeedbackRedirectPri(activity, bundle, false);
    }

    @Deprecated
    public static void openFeedback(Context context, int bright, boolean isOpen) {

        openFeedbackPri(context, bright, isOpen, null);
    }

    public static void openFeedback(Activity activity, int bright, boolean isOpen) {
        openFeedbackPri(activity, bright, isOpen, null);
    }

    @Deprecated
    public static void openFeedback(Context context, int bright, boolean isOpen, FeedBackBundle bundle) {

        openFeedbackPri(context, bright, isOpen, bundle);
    }

    public static void openFeedback(Activity activity, int bright, boolean isOpen, FeedBackBundle bundle) {
        openFeedbackPri(activity, bright, isOpen, bundle);
    }

    @Deprecated
    public static void openFeedbackRedirect(Context context, FeedBackBundle bundle, boolean redirect) {
        openFeedbackRedirectPri(context, bundle, redirect);
    }

    public static void openFeedbackRedirect(Activity activity, FeedBackBundle bundle, boolean redirect) {
        openFeedbackRedirectPri(activity, bundle, redirect);
    }

    @Deprecated
    public static void openFeedbackRedirect(Context context, boolean redirect, String appCode) {
        openFeedbackRedirectPri(context, redirect, appCode);
    }

    public static void openFeedbackRedirect(Activity activity, boolean redirect, String appCode) {
        openFeedbackRedirectPri(activity, redirect, appCode);
    }

    @Deprecated
    public static void openFeedbackWithCode(Context context, String AppCode) {
        openFeedbackRedirectPri(context, false, AppCode);
    }

    public static void openFeedbackWithCode(Activity activity, String AppCode) {
        openFeedbackRedirectPri(activity, false, AppCode);
    }

    private static void openFeedbackRedirectPri(Context context, boolean redirect, String AppCode) {

        // Only null triggers the manifest lookup; an empty string passed in is sent as it is.
        if (AppCode == null) {
            AppCode = FeedbackHelper.getAppCode(context.getApplicationContext());
        }
        Intent intent = new Intent();
        // Targets the activity by class name inside the host package and sets the START action;
        // unlike the other helpers, this one does not hide the notification.
        intent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(), "com.customer.feedback.sdk.activity.FeedbackActivity"));
        intent.setAction("com.customer.feedback.START");
        intent.putExtra("AppCode", AppCode);
        if (!TextUtils.isEmpty(mFeedbackLogPath)) {
            intent.putExtra("log_path", mFeedbackLogPath);
        }
        intent.putExtra(REDIRECT_TO_FEEDBAC, redirect);
        // The version comes from HeaderInfoHelper, not from the value stored by setAppVersion.
        intent.putExtra(INTENT_APP_VERSION, HeaderInfoHelper.getAppVersion(context.getApplicationContext()));
        context.startActivity(intent);
    }

    private static void openFeedbackRedirectPri(Context context, FeedBackBundle bundle, boolean redirect) {

        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.hideNotification ();
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (bundle != null && bundle.getBundle() != null) {
            intent.putExtras(bundle.getBundle());
        }
        // Put after the bundle extras, so the redirect argument wins over any redirect_to_feedback
        // key already in the bundle.
        intent.putExtra(REDIRECT_TO_FEEDBAC, redirect);
        context.startActivity(intent);
    }

    public static void setUserAccountID(String userAccountID) {
        mUserAccountID = userAccountID;
    }


    public static void setUserAccountName(String userAccountName) {
        mUserAccountName = userAccountName;
    }

    /**
     * 静默拉气泡数
     */
    @Deprecated
    public void enableNotify() {
        // Queries with HeaderInfoHelper's app code for the stored context, not with mAppCode.
        if (mIsNetworkUserAgree) {
            NotificationHelper notificationHelper = new NotificationHelper(mContext);
            notificationHelper.query(HeaderInfoHelper.getAppCode(mContext));
        }
    }

    public void enableNotify(Activity activity) {
        if (mIsNetworkUserAgree) {
            NotificationHelper notificationHelper = new NotificationHelper(activity);
            notificationHelper.query(HeaderInfoHelper.getAppCode(activity.getApplicationContext()));
        }
    }


    /**
     * Bundle.getInt returns 0 for a missing key, which is why 0 triggers the fallback. Example:
     * feedback_product_code missing and upgrade_product_code 3 gives "003"; 27 gives "27"; both
     * missing gives "0". A null context or absent meta-data returns "" after the exception is
     * printed.
     */
    public static String getAppCode(Context context) {
        String appCode = "";
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                if (null != metaData) {
                    int upgradeProdCode = metaData.getInt("feedback_product_code");
                    if (upgradeProdCode == 0) {
                        upgradeProdCode = metaData.getInt("upgrade_product_code");
                    }
                    appCode = specCode(upgradeProdCode);
                } else {
                    throw new Exception("You should set meta-data with upgrade_product_code first ");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appCode;
    }

    /**
     * Codes 1 to 4 are padded to three digits; any other value is its plain decimal text, e.g. 15
     * gives "15" and -1 gives "-1".
     */
    private static String specCode(int upgradeProdCode) {
        String finalCode = "001";
        switch (upgradeProdCode) {
            case 1:
                finalCode = "001";
                break;
            case 2:
                finalCode = "002";
                break;
            case 3:
                finalCode = "003";
                break;
            case 4:
                finalCode = "004";
                break;
            default:
                finalCode = upgradeProdCode + "";
        }
        return finalCode;
    }

    public void enableNotify(boolean checkNewReply) {
        // The flag is saved even when the user has not agreed, although the query that follows
        // then does nothing.
        setIntentNotifyDirect(mContext, checkNewReply);
        enableNotify();
    }

    public void disableNotify() {
        try {
            // Unbinds only when a connection completed, and clears both fields so a second call
            // does nothing; any exception from unbinding is logged, not thrown.
            if (mIsBound) {
                mContext.unbindService(mConn);
                mIQueryService = null;
                mIsBound = false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "disableNotify error " + e);
        }
    }

    public void setIntentNotifyDirect(Context context, boolean checkNewReply) {
        SharedPreferences sp = mContext.getSharedPreferences(FEEDBACK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FEEDBACK_INTENT_DETAIL, checkNewReply);
        // commit writes synchronously, so an immediate getIntentNotifyDirect sees the new value.
        editor.commit();
    }

    public int getNewReplyCount() {
        // Copied to a local so a disconnect that nulls the field cannot strike between the null
        // check and the call.
        IQueryService queryService = mIQueryService;
        if (queryService != null) {
            try {
                return queryService.getNewReplyCount(mAppCode);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "QueryService.getNewReplyCount ERROR");
            }
        } else {
            LogUtil.e(TAG, "mIQueryService == null!");
        }
        // Also returned when there is no connection or the remote call fails, so 0 does not prove
        // there are no replies.
        return 0;
    }

    public void setNewReplyCallback(IGetReplyCallback.Stub callBack) {
        mCallBack = callBack;
    }

    /**
     * Updates both the static path used by the launch helper and the FbLog target.
     */
    private void setLogPath(String path) {
        mFeedbackLogPath = path;
        FbLog.setPath(mFeedbackLogPath);
    }

    private final ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIQueryService = IQueryService.Stub.asInterface(service);
            try {
                if (mIQueryService != null) {
                    // If registering the callback throws, enableNotify is skipped and mIsBound
                    // stays false, yet mIQueryService stays set.
                    mIQueryService.registerGetReplyCallback(mCallBack, mAppCode);
                    try {
                        mIQueryService.enableNotify(mAppCode);
                    } catch (RemoteException e) {
                        // A failed enableNotify is only logged; the binding is still marked as
                        // bound on the next line.
                        LogUtil.e(TAG, "QueryService.enableNotify ERROR");
                    }
                    mIsBound = true;
                }
            } catch (RemoteException e) {

            }

            LogUtil.d(TAG, "onServiceConnected. mIQueryService = " + mIQueryService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "onServiceDisconnected.");
            // mIsBound is left unchanged here, so disableNotify can still unbind after the service
            // drops.
            mIQueryService = null;
        }
    };

    /**
     * Static and global, so one call gates notification queries for every caller.
     */
    public static void setNetworkUserAgree(boolean networkUserAgree) {
        mIsNetworkUserAgree = networkUserAgree;
    }


}
