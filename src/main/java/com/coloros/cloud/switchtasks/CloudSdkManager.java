/*
 * Turns cloud sync switches for several data modules on and off, and reports their state, through
 * one process-wide instance. Bulk and single-module changes are handed to background tasks through
 * ThreadUtils and return at once. getModuleSwitchStates and syncModuleSwitchStates work
 * synchronously on SwitchStateItem lists: the first reads preferences, system settings and one
 * gallery provider query, and the second compares the requested states with the current ones and
 * writes only the ones that differ. Scheduler calls are deferred into runnables that run on one
 * background thread after the preferences are written. Results for SDK clients go back through a
 * Messenger as message 118001.
 */
package com.coloros.cloud.switchtasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.SyncAlarmManager;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.protocol.SwitchStateItem;
import com.coloros.cloud.protocol.SwitchStateItem.SwitchState;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.coloros.cloud.sdk.base.CloudSdkRequest;
import com.coloros.cloud.sdk.base.CloudSdkResult;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CloudSdkManager {
   /**
    * Volatile so that the double-checked locking in getInstance never hands out a reference to a
    * partly built instance.
    */
   private static volatile CloudSdkManager sInstance;
   private static String TAG = "CloudSdkManager";
   /**
    * A concurrent queue lets listeners be added and removed from any thread while notifyListeners
    * iterates. Its iteration is weakly consistent, so a listener added during a notification may
    * or may not be called. Adding the same listener twice makes it run twice per notification.
    */
   private final ConcurrentLinkedQueue<SwitchStateListener> listeners = new ConcurrentLinkedQueue();
   /**
    * queryFindPhoneSwitch waits on this monitor. It is package-visible, so other classes in this
    * package can call notify on it to end the wait early.
    */
   final Object lock = new Object();

   private CloudSdkManager() {
   }

   /**
    * Gives package classes the log tag, which is also used as the prefix of the source string
    * passed to reportSwitchChange.
    */
   static String getTag() {
      return TAG;
   }

   /**
    * Only a stored value of exactly 1 counts as open. A missing setting is logged and treated as
    * 0, so it returns false, as does any other value such as 2.
    */
   public boolean getGallerySwitchState() {
      boolean isOpen = false;

      int state;
      try {
         state = Settings.System.getInt(CloudApplication.appContext.getContentResolver(), "oppo_cloud_service_gallery_switch");
      } catch (Settings.SettingNotFoundException e) {
         LogUtil2.error(TAG, "getSettingCloudGallerySwitchState failed. error = " + e.getMessage());
         state = 0;
      }

      if (1 == state) {
         isOpen = true;
      }

      return isOpen;
   }

   /**
    * Arms the daily auto sync alarm once the switches are open.
    */
   void startAlarmService(Context context) {
      SyncAlarmManager.setAutoSyncAlarm(context);
   }

   /**
    * Returns at once. The work runs later in a BootSyncTask on a background thread, and this
    * manager is passed to it.
    */
   public void openGalleryModuleSyncSwitch() {
      LogUtil2.warning(TAG, "openGalleryModuleSyncSwitch");
      ThreadUtils.runInBackground(new BootSyncTask(this));
   }

   /**
    * The second null check inside the class monitor stops two threads that both saw null from each
    * creating an instance.
    */
   public static CloudSdkManager getInstance() {
      if (sInstance == null) {
         synchronized (CloudSdkManager.class) {
            if (sInstance == null) {
               sInstance = new CloudSdkManager();
            }
         }
      }

      return sInstance;
   }

   /**
    * Does nothing, and tells no listener, when there is no SchedulerManager. Otherwise, for each
    * module, it reports the change and then sets it on the scheduler. Contact is changed only when
    * openContact is true, and gallery is always changed. Note, calendar, wifi and bookmark are
    * changed only when supported, and news only when bookmark is also supported. It finishes with
    * a policy update and a listener notification.
    */
   final void openAllModuleSyncSwitch2(boolean openContact, boolean open, String enterFrom) {
      SchedulerManager schedulerManager = AppComponentImpl.getInstance().getSyncManager();
      if (schedulerManager != null) {
         CloudUtils.reportSwitchChange(CloudApplication.appContext, "timing_backup_enabled", getTag() + "_openAllModuleSwitchExceptFindPhone", open);
         schedulerManager.setTimingBackupEnabled(open, true);
         if (openContact) {
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "contact", getTag() + "_openAllModuleSwitchExceptFindPhone", open);
            schedulerManager.setAutoSyncEnabled("contact", open, true);
         }

         // Gallery is sent the new state without any support check, unlike the modules below.
         sendSyncSwitchStateToGallery(open, enterFrom);
         if (SyncConfigManager.isNoteSoftDeleteSupported(CloudApplication.appContext)) {
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "note", getTag() + "_openAllModuleSwitchExceptFindPhone", open);
            schedulerManager.setAutoSyncEnabled("note", open, false);
            // Note also keeps an integer module state: 2 when opening and 0 when closing.
            CloudUtils.setModuleSwitchStateWithInt(CloudApplication.appContext, "note", open ? 2 : 0, true);
         }

         if (SyncConfigManager.isCalendarSoftDeleteSupported(CloudApplication.appContext)) {
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "calendar", getTag() + "_openAllModuleSwitchExceptFindPhone", open);
            schedulerManager.setAutoSyncEnabled("calendar", open, true);
            schedulerManager.setAutoSyncEnabled("calendar_share", open, true);
         }

         // -1 is the default returned when the global setting is absent, so any stored value, even
         // 0, counts as wifi support.
         if (-1 != Settings.Global.getInt(CloudApplication.appContext.getContentResolver(), "global.wifi.ocloud.support", -1)) {
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "wifi", getTag() + "_openAllModuleSwitchExceptFindPhone", open);
            schedulerManager.setAutoSyncEnabled("wifi", open, true);
         }

         if (SyncConfigManager.isBookmarkSoftDeleteSupported(CloudApplication.appContext)) {
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "bookmark", getTag() + "_openAllModuleSwitchExceptFindPhone", open);
            schedulerManager.setAutoSyncEnabled("bookmark", open, true);
            if (SyncConfigManager.isNewsSoftDeleteSupported(CloudApplication.appContext)) {
               CloudUtils.reportSwitchChange(CloudApplication.appContext, "news", getTag() + "_openAllModuleSwitchExceptFindPhone", open);
               schedulerManager.setAutoSyncEnabled("news", open, true);
            }
         }

         AppComponentImpl.getInstance().getAgentManager().updatePolicy();
         notifyListeners();
      }

   }

   /**
    * Listeners are called synchronously on the caller's thread, which from
    * openAllModuleSyncSwitch2 is the background thread running that work.
    */
   final void notifyListeners() {
      LogUtil2.info(TAG, "updateListener()");
      ConcurrentLinkedQueue<SwitchStateListener> listeners = this.listeners;
      if (listeners != null) {
         for (SwitchStateListener listener : listeners) {
            if (listener != null) {
               listener.onSwitchStateChanged();
            }
         }
      }

   }

   /**
    * A null listener is ignored, and duplicates are not filtered.
    */
   public void addListener(SwitchStateListener listener) {
      if (listener != null) {
         this.listeners.add(listener);
      }

   }

   /**
    * Writes the same system setting that getGallerySwitchState reads: 1 when true and 0 when
    * false.
    */
   public void setGallerySwitch(boolean isSet) {
      Settings.System.putInt(CloudApplication.appContext.getContentResolver(), "oppo_cloud_service_gallery_switch", isSet ? 1 : 0);
   }

   public void removeListener(SwitchStateListener listener) {
      if (listener != null) {
         this.listeners.remove(listener);
      }

   }

   /**
    * An explicit package is set so that only that one app receives the broadcast, and the
    * foreground flag raises the receiver's priority. queryFindPhoneSwitch calls this while holding
    * lock.
    */
   private void sendFindPhoneBroadcast(Context context) {
      Intent intent = new Intent("oppo.intent.action.OPEN_FINDPHONE");
      intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
      intent.setPackage("com.coloros.findmyphone");
      intent.putExtra("from_package", "com.heytap.cloud");
      context.sendBroadcast(intent);
   }

   /**
    * Returns at once; an AllSwitchTask applies the change on a background thread.
    */
   public void openAllModuleSyncSwitchExceptFindMyPhone(boolean isOpen, boolean isOpenContact, String enterFrom) {
      LogUtil2.warning(TAG, "openAllModuleSyncSwitchExceptFindMyPhone. isOpen = " + isOpen + ", isOpenContact = " + isOpenContact);
      ThreadUtils.runInBackground(new AllSwitchTask(this, isOpen, isOpenContact, enterFrom));
   }

   /**
    * Skipped entirely when there is no SchedulerManager. Otherwise it writes the album auto-sync
    * flag to the provider, refreshes policy, and then sends a broadcast that only receivers
    * holding the cloud access permission can receive.
    */
   public void sendSyncSwitchStateToGallery(boolean isOpen, String enterFrom) {
      LogUtil2.warning(TAG, "sendSyncSwitchStateToGallery() isOpen = " + isOpen);
      if (AppComponentImpl.getInstance().getSyncManager() != null) {
         GalleryProviderUtils.setAutoSyncAlbum(CloudApplication.appContext, isOpen);
         AppComponentImpl.getInstance().getAgentManager().updatePolicy();
         Intent intent = new Intent("oppo.cloud.action.SET_MODULE_SWITCH_STATE");
         intent.setPackage("com.coloros.gallery3d");
         intent.putExtra("key_module_sync_state", isOpen);
         CloudApplication.appContext.sendBroadcast(intent, "oppo.permission.cloud.ACCESS_CLOUD");
         LogUtil2.warning(TAG, "sendSyncSwitchStateToGallery() send  oppo.cloud.action.SET_MODULE_SWITCH_STATE");
      }
   }

   public void openAllModuleSyncSwitchWithContext(Context context, boolean isOpenContact, boolean needCheckPermission, String enterFrom) {
      // The open flag is always passed as true here, so this entry point can only open the
      // switches.
      ThreadUtils.runInBackground(new AllSwitchWithSyncTask(this, true, isOpenContact, enterFrom, context));
   }

   public void openAllModuleSyncSwitch(String enterFrom) {
      LogUtil2.warning(TAG, "openAllModuleSyncSwitch.  enterFrom = " + enterFrom);
      ThreadUtils.runInBackground(new StartSyncTask(this, enterFrom));
   }

   /**
    * Package-visible, so the switch itself is applied by a SwitchAfterCheckTask on a background
    * thread.
    */
   final void openAllModuleSyncSwitchInternal(boolean isOpen, boolean isOpenContact, String enterFrom) {
      LogUtil2.warning(TAG, "openAllModuleSyncSwitch. isOpen = " + isOpen + ", isOpenContact = " + isOpenContact);
      ThreadUtils.runInBackground(new SwitchAfterCheckTask(this, isOpen, isOpenContact, enterFrom));
   }

   public void openOneModuleSyncSwitch(Context context, boolean open, String module) {
      LogUtil2.warning(TAG, "openAllModuleSyncSwitch isOpen = " + open + ", module = " + module);
      // The change is reported on the calling thread before the background task is queued.
      CloudUtils.reportSwitchChange(CloudApplication.appContext, module, "CloudSdkManager_openOneModuleSyncSwitch", open);
      ThreadUtils.runInBackground(new OneModuleSwitchTask(this, module, open, context));
   }

   @Deprecated
   public void openOneModuleSyncSwitchFromIntent(Intent intent) {
      LogUtil2.warning(TAG, "openOneModuleSyncSwitch");
      if (intent == null) {
         LogUtil2.info(TAG, "intent is null.");
      } else {
         LogUtil2.info(TAG, "openOneModuleSyncSwitch() intent = " + intent);
         // Returns at once; an IntentSwitchTask handles the intent on a background thread.
         ThreadUtils.runInBackground(new IntentSwitchTask(this, intent));
      }
   }

   void notifyModuleSwitchChanged(Context context, String module) {
      // Posts a ModuleNameToastTask to the main thread, so callers on any thread may use this.
      ThreadUtils.runOnMainThread(new ModuleNameToastTask(this, context, module));
   }

   /**
    * Returns one item per requested name, in request order, and keeps duplicates and unknown
    * names. Plain modules report 1 or 0. UNINSTALL is used when a module is unsupported, and
    * INVALID for unknown names or wifi below Android 9. Album items start at 0 and are filled in
    * after the loop. When an album name repeats, only its last item gets the provider values,
    * because each match overwrites the saved reference.
    */
   public List<SwitchStateItem> getModuleSwitchStates(List<String> arrays) {
      Context context = AppComponentImpl.getInstance().getContext();
      List<SwitchStateItem> stateItems = new ArrayList();
      SwitchStateItem gallerySwitchItem = null;
      SwitchStateItem galleryBackItem = null;
      SwitchStateItem galleryShareAlbumItem = null;
      SwitchStateItem gallerySlimmingItem = null;

      for (String module : arrays) {
         SwitchStateItem stateItem = new SwitchStateItem();
         stateItems.add(stateItem);
         stateItem.setName(module);

         int result;
         switch(module) {
         case "timing_backup_enabled":
            result = PrefUtils.isTimingBackupEnabled(context) ? 1 : 0;
            break;
         case "note":
            if (SyncConfigManager.isNoteSoftDeleteSupported(context)) {
               // Note reports the stored integer state, not a 1/0 flag, so it can be 2 after
               // openAllModuleSyncSwitch2 opens it.
               result = CloudUtils.getBigFileAutoSyncState(context, "note");
            } else {
               result = SwitchState.UNINSTALL_STATE.intValue();
            }
            break;
         case "contact":
            result = PrefUtils.isAgentAutoSyncEnabled(context, "contact") ? 1 : 0;
            break;
         case "wifi":
            // Below Android 9 wifi is INVALID, whatever the global setting says.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
               result = SwitchState.INVALID_STATE.intValue();
            } else if (-1 != Settings.Global.getInt(CloudApplication.appContext.getContentResolver(), "global.wifi.ocloud.support", -1)) {
               result = PrefUtils.isAgentAutoSyncEnabled(context, "wifi") ? 1 : 0;
            } else {
               result = SwitchState.UNINSTALL_STATE.intValue();
            }
            break;
         case "bookmark":
            if (SyncConfigManager.isBookmarkSoftDeleteSupported(context)) {
               result = PrefUtils.isAgentAutoSyncEnabled(context, "bookmark") ? 1 : 0;
            } else {
               result = SwitchState.UNINSTALL_STATE.intValue();
            }
            break;
         case "calendar":
            if (SyncConfigManager.isCalendarSoftDeleteSupported(CloudApplication.appContext)) {
               result = PrefUtils.isAgentAutoSyncEnabled(context, "calendar") ? 1 : 0;
            } else {
               result = SwitchState.UNINSTALL_STATE.intValue();
            }
            break;
         case "find_phone":
            // Either UNINSTALL, the raw secure-setting value, or ERROR when that read throws.
            result = this.isFindPhoneOpen(context);
            break;
         case "album":
            result = 0;
            gallerySwitchItem = stateItem;
            break;
         case "album_unsync_big_file":
            result = 0;
            galleryBackItem = stateItem;
            break;
         case "album_slimming":
            result = 0;
            gallerySlimmingItem = stateItem;
            break;
         case "album_share":
            result = 0;
            galleryShareAlbumItem = stateItem;
            break;
         default:
            result = SwitchState.INVALID_STATE;
            break;
         }

         stateItem.setState(result);
      }

      // gallery switches are read from the gallery provider in one query
      HashMap<String, Long> galleryMap = GalleryProviderUtils.getGlobalStatusMap(context, new String[]{"key_auto_sync_album", "key_gallery_backup_file", "key_gallery_slimming", "key_gprs_sync_state", "key_gallery_share_album"});
      Long galleryAutoSyncAlbum = galleryMap.get("key_auto_sync_album");
      // When album auto sync is missing or 0, every album item reports closed. The one exception
      // is share below Android 9, which ends as ERROR. Slimming keeps the 0 set in the loop.
      if (galleryAutoSyncAlbum != null && galleryAutoSyncAlbum.intValue() != 0) {
         if (gallerySwitchItem != null) {
            // Album reports 1 when the mobile-data flag is non-zero and 2 when it is 0 or missing.
            // For example, auto sync 1 and mobile-data flag 0 give 2.
            Long gprsSource = galleryMap.get("key_gprs_sync_state");
            if (gprsSource != null && gprsSource.intValue() != 0) {
               gallerySwitchItem.setState(1);
            } else {
               gallerySwitchItem.setState(2);
            }
         }

         if (galleryBackItem != null) {
            Long value = galleryMap.get("key_gallery_backup_file");
            // A missing backup flag reads as 0. A stored 0 reports 1, and any non-zero value
            // reports 0.
            if (value == null) {
               galleryBackItem.setState(0);
            } else {
               // The stored backup flag is the inverse of the unsync state.
               galleryBackItem.setState(value.intValue() == 0 ? 1 : 0);
            }
         }

         if (gallerySlimmingItem != null) {
            Long value = galleryMap.get("key_gallery_slimming");
            if (value == null) {
               gallerySlimmingItem.setState(0);
            } else {
               // Slimming passes the stored value through unchanged, so values other than 0 and 1
               // can appear.
               gallerySlimmingItem.setState(value.intValue());
            }
         }

         if (galleryShareAlbumItem != null) {
            // Below Android 9 share is INVALID, even though auto sync is on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
               galleryShareAlbumItem.setState(SwitchState.INVALID_STATE);
            } else {
               Long value = galleryMap.get("key_gallery_share_album");
               if (value == null) {
                  galleryShareAlbumItem.setState(0);
               } else {
                  galleryShareAlbumItem.setState(value.intValue());
               }
            }
         }
      } else {
         if (gallerySwitchItem != null) {
            gallerySwitchItem.setState(0);
         }

         if (galleryShareAlbumItem != null) {
            galleryShareAlbumItem.setState(0);
         }

         if (galleryBackItem != null) {
            galleryBackItem.setState(0);
         }

         if (galleryShareAlbumItem != null) {
            // Below Android 9 share ends as ERROR on this branch but INVALID on the open branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
               galleryShareAlbumItem.setState(SwitchState.ERROR_STATE);
            } else {
               galleryShareAlbumItem.setState(0);
            }
         }
      }

      return stateItems;
   }

   // applies the requested states that differ from the current ones and returns every item with its resulting state
   public List<SwitchStateItem> syncModuleSwitchStates(List<SwitchStateItem> stateItems) {
      // resultList is filled in stages: first unusable requests marked ERROR, then current items
      // that are unusable or unchanged, and last the changed items. The result order therefore
      // differs from the request order.
      List<SwitchStateItem> resultList = new ArrayList();
      List<String> moduleList = new ArrayList();

      for (SwitchStateItem stateItem : stateItems) {
         if (stateItem.isUsable()) {
            moduleList.add(stateItem.getName());
         } else {
            stateItem.setState(SwitchState.ERROR_STATE);
            resultList.add(stateItem);
         }
      }

      // Current states are read only for usable requests, in the same order as moduleList.
      List<SwitchStateItem> originStates = this.getModuleSwitchStates(moduleList);
      List<SwitchStateItem> changeList = new ArrayList();

      for (SwitchStateItem originState : originStates) {
         // A current state that is not usable is returned as read, and no change is tried for that
         // module.
         if (!originState.isUsable()) {
            resultList.add(originState);
            continue;
         }

         // Items are matched by name, and states are compared with equals. With duplicate names
         // every pairing matches. For example, two requests for note=1 against a current 0 give
         // two origin items that each match both requests, so changeList holds four entries.
         for (SwitchStateItem stateItem : stateItems) {
            if (originState.getName().equals(stateItem.getName())) {
               if (originState.getState().equals(stateItem.getState())) {
                  resultList.add(originState);
                  // This skips the add below, so an unchanged module stays out of changeList.
                  continue;
               }

               changeList.add(stateItem);
            }
         }
      }

      if (changeList.size() != 0) {
         Context context = AppComponentImpl.getInstance().getContext();
         SchedulerManager schedulerManager = AppComponentImpl.getInstance().getSyncManager();
         // Preferences are written now, and the matching scheduler calls are queued here to run
         // later on one background thread. Each runnable reads stateItem when it runs, after
         // setState below, and for these modules that still equals the requested state.
         List<Runnable> runnables = new ArrayList();
         SwitchStateItem gallerySwitchItem = null;
         SwitchStateItem galleryBackItem = null;
         SwitchStateItem galleryShareAlbumItem = null;
         SwitchStateItem gallerySlimmingItem = null;

         for (SwitchStateItem stateItem : changeList) {
            // The requested state stays the result unless find_phone or an unknown name replaces
            // it.
            int newState = stateItem.getState();
            switch(stateItem.getName()) {
            case "timing_backup_enabled":
               // Any state above 0 enables, so both 1 and 2 turn the module on.
               PrefUtils.setTimingBackupEnabled(context, stateItem.getState() > 0, true);
               runnables.add(new Runnable() {
                  public void run() {
                     schedulerManager.setTimingBackupEnabled(stateItem.getState() > 0, true);
                  }
               });
               break;
            case "note":
               CloudUtils.setModuleSwitchStateWithInt(context, "note", stateItem.getState(), true);
               PrefUtils.setAutoSyncEnabled(context, "note", stateItem.getState() > 0, false);
               runnables.add(new Runnable() {
                  public void run() {
                     schedulerManager.setAutoSyncEnabled("note", stateItem.getState() > 0, false);
                  }
               });
               break;
            case "contact":
               PrefUtils.setAutoSyncEnabled(context, "contact", stateItem.getState() > 0, true);
               runnables.add(new Runnable() {
                  public void run() {
                     schedulerManager.setAutoSyncEnabled("contact", stateItem.getState() > 0, true);
                  }
               });
               break;
            case "wifi":
               PrefUtils.setAutoSyncEnabled(context, "wifi", stateItem.getState() > 0, true);
               runnables.add(new Runnable() {
                  public void run() {
                     schedulerManager.setAutoSyncEnabled("wifi", stateItem.getState() > 0, true);
                  }
               });
               break;
            case "bookmark":
               // A bookmark request also changes the news preference and the news scheduler
               // switch.
               PrefUtils.setAutoSyncEnabled(context, "bookmark", stateItem.getState() > 0, true);
               PrefUtils.setAutoSyncEnabled(context, "news", stateItem.getState() > 0, false);
               runnables.add(new Runnable() {
                  public void run() {
                     schedulerManager.setAutoSyncEnabled("bookmark", stateItem.getState() > 0, true);
                     schedulerManager.setAutoSyncEnabled("news", stateItem.getState() > 0, true);
                  }
               });
               break;
            case "calendar":
               PrefUtils.setAutoSyncEnabled(context, "calendar", stateItem.getState() > 0, true);
               runnables.add(new Runnable() {
                  public void run() {
                     schedulerManager.setAutoSyncEnabled("calendar", stateItem.getState() > 0, true);
                     schedulerManager.setAutoSyncEnabled("calendar_share", stateItem.getState() > 0, false);
                  }
               });
               break;
            case "find_phone":
               // find_phone cannot be closed from here. A request of 0 gives ERROR, and any other
               // value tries to open it and reports the state read afterwards.
               newState = this.queryFindPhoneSwitch(context, stateItem.getState());
               break;
            case "album":
               // Album switches are only recorded here and are applied together after the loop,
               // because the sub-switches depend on the album switch.
               gallerySwitchItem = stateItem;
               break;
            case "album_unsync_big_file":
               galleryBackItem = stateItem;
               break;
            case "album_slimming":
               gallerySlimmingItem = stateItem;
               break;
            case "album_share":
               galleryShareAlbumItem = stateItem;
               break;
            default:
               newState = SwitchState.INVALID_STATE;
               break;
            }

            stateItem.setState(newState);
         }

         if (gallerySwitchItem != null || galleryBackItem != null || galleryShareAlbumItem != null || gallerySlimmingItem != null) {
            // the album switch must be part of the request to change any of its sub switches
            if (gallerySwitchItem == null) {
               // If album is unchanged it is missing from changeList, so the usable album item
               // from the request is used instead. When album appears more than once, the last one
               // wins.
               for (SwitchStateItem requested : stateItems) {
                  if ("album".equals(requested.getName()) && requested.isUsable()) {
                     gallerySwitchItem = requested;
                  }
               }
            }

            // With no album item at all, every sub-switch in the request is rejected as ERROR and
            // nothing is written.
            if (gallerySwitchItem == null) {
               if (galleryBackItem != null) {
                  galleryBackItem.setState(SwitchState.ERROR_STATE);
               }

               if (galleryShareAlbumItem != null) {
                  galleryShareAlbumItem.setState(SwitchState.ERROR_STATE);
               }

               if (gallerySlimmingItem != null) {
                  gallerySlimmingItem.setState(SwitchState.ERROR_STATE);
               }
            } else {
               // Auto sync is on for any state above 0, but the mobile-data flag is true only for
               // exactly 1. So album=2 turns sync on with mobile data off, which matches the 1/2
               // reading in getModuleSwitchStates.
               GalleryProviderUtils.setAutoSyncAlbum(context, gallerySwitchItem.getState() > 0);
               Intent intent = new Intent("oppo.cloud.action.SET_MODULE_SWITCH_STATE");
               intent.setPackage("com.coloros.gallery3d");
               intent.putExtra("key_module_sync_state", gallerySwitchItem.getState() > 0);
               CloudApplication.appContext.sendBroadcast(intent, "oppo.permission.cloud.ACCESS_CLOUD");
               GalleryProviderUtils.setGprsSyncState(context, gallerySwitchItem.getState() == 1);
               if (galleryBackItem != null) {
                  // A sub-switch is written when album is open, or when album is closed and the
                  // sub-switch is also 0. Any other case, including a negative album state, gives
                  // ERROR. The backup flag is written inverted: unsync state 0 stores true.
                  if (gallerySwitchItem.getState() > 0 || gallerySwitchItem.getState() == 0 && galleryBackItem.getState() == 0) {
                     GalleryProviderUtils.setGalleryBackupFile(context, galleryBackItem.getState() == 0);
                  } else {
                     galleryBackItem.setState(SwitchState.ERROR_STATE);
                  }
               }

               if (galleryShareAlbumItem != null) {
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                     galleryShareAlbumItem.setState(SwitchState.INVALID_STATE);
                  } else if (gallerySwitchItem.getState() <= 0 && (gallerySwitchItem.getState() != 0 || galleryShareAlbumItem.getState() != 0)) {
                     galleryShareAlbumItem.setState(SwitchState.ERROR_STATE);
                  } else {
                     GalleryProviderUtils.setGalleryShareAlbum(context, galleryShareAlbumItem.getState() > 0);
                  }
               }

               if (gallerySlimmingItem != null) {
                  if (gallerySwitchItem.getState() > 0 || gallerySwitchItem.getState() == 0 && gallerySlimmingItem.getState() == 0) {
                     GalleryProviderUtils.setGallerySlimming(context, gallerySlimmingItem.getState() > 0);
                  } else {
                     gallerySlimmingItem.setState(SwitchState.ERROR_STATE);
                  }
               }
            }
         }

         // Only the plain modules add runnables. find_phone and the album switches are handled
         // synchronously above.
         if (runnables.size() > 0) {
            ThreadUtils.runInBackground(new Runnable() {
               public void run() {
                  for (Runnable runnable : runnables) {
                     runnable.run();
                  }
               }
            });
         }
      }

      // Changed items come last and carry the state that was applied, or ERROR or INVALID.
      resultList.addAll(changeList);
      return resultList;
   }

   /**
    * Returns at once when the switch is already open, without sending a broadcast. Otherwise it
    * watches the secure setting, sends the broadcast while holding lock, and waits up to 1500 ms
    * before reading the setting again. If it is called on the main thread, the observer's
    * main-looper handler cannot deliver during the wait, so the wait lasts the full timeout.
    */
   private int queryFindPhoneSwitch(Context context, int state) {
      if (state == 0) {
         return SwitchState.ERROR_STATE;
      } else {
         int result = this.isFindPhoneOpen(context);
         if (result > 0) {
            return result;
         } else {
            // ask Find My Phone to turn itself on and wait briefly for the setting to change
            SyncObserver observer = new SyncObserver(this, new Handler(Looper.getMainLooper()));
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("findmyphone_switch"), false, observer);
            synchronized(this.lock) {
               // Sending inside the synchronized block means that any notify on lock which follows
               // the broadcast can only run after wait has released the monitor.
               this.sendFindPhoneBroadcast(context);

               try {
                  this.lock.wait(1500L);
               } catch (InterruptedException e) {
                  LogUtil2.error(TAG, e.getMessage());
                  return SwitchState.ERROR_STATE;
               }
            }

            context.getContentResolver().unregisterContentObserver(observer);
            return this.isFindPhoneOpen(context);
         }
      }
   }

   private int isFindPhoneOpen(Context context) {
      // Returns UNINSTALL when the package is absent. Otherwise it returns the raw setting value,
      // which is 0 when the setting is missing, or ERROR when the read throws.
      if (!CloudUtils2.isPackageInstalled(context, "com.coloros.findmyphone")) {
         return SwitchState.UNINSTALL_STATE;
      } else {
         int status;
         try {
            status = Settings.Secure.getInt(context.getContentResolver(), "findmyphone_switch", 0);
         } catch (Exception e) {
            LogUtil2.error(TAG, "isFindPhoneOpen, e: " + e.getMessage());
            status = SwitchState.ERROR_STATE;
         }

         return status;
      }
   }

   /**
    * Reads the SDK request and the caller's module name from the intent. When the request cannot
    * be read, it is only logged, since there is no Messenger to reply to. An intent with no extras
    * makes getExtras() return null, and the resulting exception is caught by the same handler.
    */
   public void getModuleSwitchState(Intent intent) {
      LogUtil2.warning(TAG, "getModuleSwitchState()");
      if (intent == null) {
         LogUtil2.info(TAG, "intent is null.");
      } else {
         LogUtil2.info(TAG, "getModuleSwitchState() intent = " + intent);
         String reasonFrom = null;
         CloudSdkRequest request = null;

         try {
            request = (CloudSdkRequest)intent.getParcelableExtra("key_cloud_info_request");
            reasonFrom = intent.getExtras().getString("key_cloud_current_module_name");
         } catch (Exception e) {
            LogUtil2.error(TAG, "getModuleSwitchState() getParcelableExtra failed. error = " + e.getMessage());
         }

         if (request == null) {
            LogUtil2.error(TAG, "getModuleSwitchState() request == null.");
         } else {
            Messenger messenger = request.messenger;
            String requestCode = request.requestCode;
            String packageName = request.packageName;
            // The reply is built on a background thread by a SwitchRequestTask, which is given the
            // client's Messenger, request code and package.
            ThreadUtils.runInBackground(new SwitchRequestTask(this, messenger, requestCode, packageName, reasonFrom));
         }
      }
   }

   /**
    * Sends nothing when the module is unsupported or has no mapped package. Network type 1 or 2
    * means open, and any other value, such as 0, means closed. The raw type is also passed in the
    * extras.
    */
   public void sendSyncSwitchState2Module(String module, int requireNetworkType) {
      LogUtil2.warning(TAG, "sendSyncSwitchState2Module()  module = " + module + ", requireNetworkType = " + requireNetworkType);
      if (SyncConfigManager.isModuleSupported(CloudApplication.appContext, module)) {
         boolean isOpen = 1 == requireNetworkType || 2 == requireNetworkType;
         String packageName = SyncConfigManager.getPackageForModule(module);
         if (!TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent("oppo.cloud.action.SET_MODULE_SWITCH_STATE");
            intent.setPackage(packageName);
            intent.putExtra("key_module", module);
            intent.putExtra("key_module_sync_state", isOpen);
            intent.putExtra("key_sync_require_network_type", requireNetworkType);
            CloudApplication.appContext.sendBroadcast(intent, "oppo.permission.cloud.ACCESS_CLOUD");
         }
      }

   }

   /**
    * Does nothing when messenger is null. Success and failure replies share what 118001, so the
    * client tells them apart by the CloudSdkResult inside. A RemoteException is only logged.
    */
   void sendFailedResult(String call, String error, Messenger messenger) {
      if (messenger != null) {
         CloudSdkResult result = new CloudSdkResult(call, false, "FAILED", error);
         Bundle data = new Bundle();
         data.putParcelable("key_cloud_info_result", result);
         Message msg = Message.obtain();
         msg.what = 118001;
         msg.setData(data);

         try {
            messenger.send(msg);
         } catch (RemoteException e) {
            LogUtil2.error(TAG, "messenger send failed. error = " + e.getMessage());
         }

      }
   }

   /**
    * Sends the same reply shape as sendFailedResult, marked SUCCESS and carrying the switch state
    * as a boolean extra.
    */
   void sendSuccessResult(String call, boolean isOpen, Messenger messenger) {
      if (messenger != null) {
         CloudSdkResult result = new CloudSdkResult(call, true, "SUCCESS", "");
         Bundle data = new Bundle();
         data.putParcelable("key_cloud_info_result", result);
         data.putBoolean("key_cloud_module_switch_state", isOpen);
         Message msg = Message.obtain();
         msg.what = 118001;
         msg.setData(data);

         try {
            messenger.send(msg);
         } catch (RemoteException e) {
            LogUtil2.error(TAG, "messenger send failed. error = " + e.getMessage());
         }

      }
   }

}
