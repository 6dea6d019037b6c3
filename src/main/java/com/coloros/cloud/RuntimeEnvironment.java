/*
 * Holds process-wide static state: the region mark and export flag from init, the developer-mode
 * setting, the statistics enter id, and two atomic gallery switch flags. The two switch setters
 * are synchronized and act only when the value changes; they then broadcast it, update sync state
 * and start or stop related work. isGallerySyncActive needs both flags on. initGallerySwitchState
 * loads the sync flag from the gallery provider without those side effects.
 */
package com.coloros.cloud;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.cover.enterid.EnterIdUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.share.download.model.ShareSwitchOffEvent;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.oppo.ocloud.album.cluster.ClusterManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import text.LogHelper;

public class RuntimeEnvironment
{

    /**
     * Starts empty; getEnterId asks EnterIdUtils to refresh it while it stays empty.
     */
    private static String enterId = "";
    private static final AtomicBoolean gallerySyncOpen = new AtomicBoolean();
    private static final AtomicBoolean galleryShareOpen = new AtomicBoolean();
    /**
     * Null until init runs; getRegionMark calls init lazily while it is empty.
     */
    private static String regionMark;
    public static boolean isOppoExp = false;
    private static boolean isDeveloperMode;

    public RuntimeEnvironment()
    {
    }

    /**
     * In both build kinds, a non-export device gets the fixed mark CN. Export devices read the
     * mark from CloudDeviceInfo, through getRegionMark in release builds and getRegion otherwise.
     * Developer mode is refreshed as part of init.
     */
    public static void init(Context context)
    {
        isOppoExp = CloudDeviceInfo.isExpVersion(context);
        if(DefaultURLFactory.RELEASE_BUILD)
        {
			if(isOppoExp)
				regionMark = CloudDeviceInfo.getRegionMark();
			else // Hard code
				regionMark = "CN";
		}
		else
		{
			if(isOppoExp)
				regionMark = CloudDeviceInfo.getRegion(CloudApplication.appContext);
			else // Hard code
				regionMark = "CN";
		}

        refreshDeveloperMode();
        LogUtil2.warning("RuntimeEnvironment", (new StringBuilder()).append("sIsOppoExp = ").append(isOppoExp).append(", sOppoRegionMark = ").append(regionMark).append(", sOCloudDeveloperMode = ").append(isDeveloperMode).toString());
    }

    /**
     * Only the seven listed names return true; note or contact, for example, return false. Null
     * also returns false because equals is called on the literals.
     */
    public static boolean isSyncableModule(String moduleName)
    {
        return "album".equals(moduleName) || "app_layout".equals(moduleName) || "news".equals(moduleName) || "record".equals(moduleName) || "wifi".equals(moduleName) || "calendar_share".equals(moduleName) || "album_share".equals(moduleName);
    }

    /**
     * Ignores a null input. Only the first \001 and the first \002 are rewritten, so "a\001b\001"
     * becomes "a#01b\001". The field is replaced only when the result differs.
     */
    public static void updateStatisticsEnterId(String enter_id)
    {
        if(enterId != null && enter_id != null)
        {
            try
            {
                enter_id = enter_id.replaceFirst("\001", "#01").replaceFirst("\002", "#02");
            }
            catch(Exception e)
            {
                LogUtil2.error("RuntimeEnvironment", "replace enter_id error");
            }
            LogHelper.logValue(" updateStatisticsEnterId ", enter_id, "StatisticsUtils2");
            if(!enterId.equals(enter_id))
                enterId = enter_id;
        }
    }

    /**
     * Five keys are requested but only key_auto_sync_album is read. A stored value of 1 or more
     * means open, and a missing value means closed. The flag is set directly, with no broadcast or
     * alarm work.
     */
    public static void initGallerySwitchState()
    {
        String keys[] = {
            "key_auto_sync_album", "key_gallery_backup_file", "key_gallery_slimming", "key_gprs_sync_state", "key_gallery_share_album"
        };
        Map propertyValues = GalleryProviderUtils.getGlobalStatusMap(CloudApplication.appContext, keys);
        Long gallerySyncOpenStatus = (Long)propertyValues.get("key_auto_sync_album");
        boolean isOpen = gallerySyncOpenStatus != null && gallerySyncOpenStatus.longValue() >= 1L;
        LogUtil2.warning("RuntimeEnvironment", (new StringBuilder()).append("setGallerySyncSwitchState  initGallerSwitchState isOpen = ").append(isOpen).toString());
        gallerySyncOpen.set(isOpen);
    }

    public static boolean isDeveloperMode()
    {
        return isDeveloperMode;
    }

    public static boolean isGallerySyncActive()
    {
        return gallerySyncOpen.get() && galleryShareOpen.get();
    }

    public static boolean isGallerySyncOpen()
    {
        return gallerySyncOpen.get();
    }

    /**
     * Only a stored value of exactly 1 turns developer mode on; a missing setting reads as 0.
     */
    public static boolean refreshDeveloperMode()
    {
        ContentResolver resolver = CloudApplication.appContext.getContentResolver();
        isDeveloperMode = Settings.System.getInt(resolver, "ocloud_developer_mode", 0) == 1;
        return isDeveloperMode;
    }

    /**
     * Synchronized so the compare and the side effects run as one step per caller; a repeated
     * value returns before anything is sent. A change is stored, broadcast, written to sync state
     * and reported. Opening then sets the cluster alarm, closing clears it and its cache, and the
     * agent policy is updated last.
     */
    public static synchronized void setGallerySyncSwitchState(boolean isOpen, String from)
    {
        LogUtil2.warning("RuntimeEnvironment", (new StringBuilder()).append("setGallerySyncSwitchState isOpen = ").append(isOpen).append(", enterFrom = ").append(from).toString());
        if(gallerySyncOpen.get() == isOpen)
            return;
        LogUtil2.info("RuntimeEnvironment", (new StringBuilder()).append("setGallerySyncSwitchState  in--------- isOpen = ").append(isOpen).append(", enterFrom = ").append(from).toString());
        gallerySyncOpen.set(isOpen);
        PrefUtils.sendGallerySwitchBroadcast(CloudApplication.appContext, "auto_sync_album", isOpen);
        com.android.ex.chips.util.CloudUtils.updateSyncState("album", isOpen, from);
        CloudUtils.reportCommonSwitch(EnterIdUtils.toEnterId("com.coloros.gallery3d"), "album", isOpen);
        if(isOpen)
            ClusterManager.getInstance().setClusterAlarm(CloudApplication.appContext);
        else
            ClusterManager.getInstance().clearCusterAlarmAndCache(CloudApplication.appContext);
        AppComponentImpl.getInstance().getAgentManager().updatePolicy();
    }

    /**
     * If enterId is still empty after EnterIdUtils.updateEnterIdIfChanged, the empty value is formatted and
     * returned.
     */
    public static String getEnterId()
    {
        if(TextUtils.isEmpty(enterId))
            EnterIdUtils.updateEnterIdIfChanged(CloudApplication.appContext);
        return EnterIdUtils.getOrderIndex(enterId);
    }

    public static String getRawEnterId() {
        return enterId;
    }

    /**
     * An empty mark triggers a full init, which also rereads developer mode and logs.
     */
    public static String getRegionMark()
    {
        if(TextUtils.isEmpty(regionMark))
            init(CloudApplication.appContext);
        return regionMark;
    }

    /**
     * Differs from isSyncableModule: album, record, album_share and calendar_share are share
     * modules, while app_layout, news and wifi are not.
     */
    public static boolean isShareModule(String module)
    {
        return "album".equals(module) || "record".equals(module) || "album_share".equals(module) || "calendar_share".equals(module);
    }

    /**
     * Uses the same change check as the sync setter. Turning sharing off cancels shares with true
     * and posts ShareSwitchOffEvent. Turning it on queues AlbumShareSwitchTask to request
     * album_share syncs, then cancels shares with false.
     */
    public static synchronized void setGalleryShareSwitchState(boolean isOpen, String from)
    {
        LogUtil2.info("RuntimeEnvironment", (new StringBuilder()).append("setGalleryShareSwitchState isOpen = ").append(isOpen).append(", enterFrom = ").append(from).toString());
        if(galleryShareOpen.get() == isOpen)
        {
            return;
        }
        else
        {
            galleryShareOpen.set(isOpen);
            PrefUtils.sendGallerySwitchBroadcast(CloudApplication.appContext, "key_gallery_share", isOpen);
            com.android.ex.chips.util.CloudUtils.updateSyncState("album_share", isOpen, from);
            if(!isOpen)
            {
                CloudSyncManager.getInstance().cancelShare(true);
                EventBus.getDefault().post(new ShareSwitchOffEvent());
            }
            else
            {
                ThreadUtils.runInBackground(new AlbumShareSwitchTask());
                CloudSyncManager.getInstance().cancelShare(false);
            }
            return;
        }
    }

}
