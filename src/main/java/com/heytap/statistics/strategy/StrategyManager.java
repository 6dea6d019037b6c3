/*
 * Holds the process-wide reporting strategy: which events to collect, which count as real time,
 * how long to keep data, upload timing, upload host and the secret key. The single instance loads
 * each value from PreferenceStore when it is built. The three update methods take server JSON,
 * replace the in-memory values and write them back with a checksum per config type (12 key, 13
 * data, 14 global), the same numbers used as keys of updatePeriods. Callers then query it through
 * isDataNeeded, isRealTimeData and getType, which read the filter sets under a shared lock that
 * data and global updates also take while they swap sets in. Net-block state is tracked separately
 * through setLastNetBlockTime and shouldRetryNetBlock.
 */
package com.heytap.statistics.strategy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseIntArray;

import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.EnvConfig;
import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.helper.BalanceOfCountHelper;
import com.heytap.statistics.helper.SafeJsonReader;
import com.heytap.statistics.util.AppUtil;
import com.heytap.statistics.util.DeviceUtil;
import com.heytap.statistics.util.Encryptor;
import com.heytap.statistics.util.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrategyManager {
  /**
   * Monitor held while the region, data, real-time and special-tag sets are read or replaced, and
   * while updateGlobalConfig writes updatePeriods.
   */
  private static final Object lock = new Object();
  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly built instance.
   */
  private static volatile StrategyManager instance;
  private Context context;
  /**
   * Keys of collected events: appId, log tag and event joined by the \001 character. An empty set
   * means no data config has been stored yet.
   */
  private Set<String> dataFilterSet = new HashSet();
  private Set<String> realTimeDataSet = new HashSet();
  /**
   * Event categories whose business has store_type 1; getType gives these their own type name.
   */
  private Set<String> specialLogTagSet = new HashSet();
  /**
   * Region codes for which nothing is collected while policy B is set.
   */
  private Set<String> regionFilterSet = new HashSet();
  private int limit = 100;
  /**
   * In hours: getKeepDataDurationMillis multiplies by 3,600,000, so the default 128 becomes
   * 460,800,000 ms.
   */
  private int keepDataDuration = 128;
  private int uploadPeriod = 5;

  /**
   * Update period per config type: 12 key, 13 data, 14 global. Each defaults to 12, and
   * getUpdatePeriod also returns 12 for any other type.
   */
  private SparseIntArray updatePeriods = new SparseIntArray();

  private int secretKeyId;
  private String secretKey;
  private int timeSampleRatio = 50;
  private String hostName;
  /**
   * Created only before Android Q, so it stays null on Q and later.
   */
  private OidConfig recorder;

  private HostPolicy hostPolicy;

  private long lastNetBlockTime;
  /**
   * Not loaded from preferences: it starts at 0 in every process and is set once, by the first
   * setLastNetBlockTime call with a positive time.
   */
  private long netBlockRetryTime;

  private int appPauseTimeout = 30000;

  private boolean hasMultiUploadHostConfig;

  /**
   * Keeps the application context rather than the caller's, then reads each setting from
   * PreferenceStore, using the field initial values as fallbacks.
   */
  private StrategyManager(Context context) {
    this.context = context.getApplicationContext();

    dataFilterSet = PreferenceStore.getStringSet(this.context, "data_filter", dataFilterSet);
    realTimeDataSet =
        PreferenceStore.getStringSet(this.context, "realtime_data", realTimeDataSet);
    specialLogTagSet =
        PreferenceStore.getStringSet(this.context, "special_logtag", specialLogTagSet);
    regionFilterSet =
        PreferenceStore.getStringSet(this.context, "regionFilter_new", regionFilterSet);

    limit = PreferenceStore.getInt(this.context, "limit", limit);

    uploadPeriod = PreferenceStore.getInt(this.context, "uploadPeriod", uploadPeriod);

    updatePeriods.put(
        13, PreferenceStore.getInt(this.context, "dataConfigUpdatePeriod", 12));
    updatePeriods.put(
        14, PreferenceStore.getInt(this.context, "globalConfigUpdatePeriod", 12));
    updatePeriods.put(
        12, PreferenceStore.getInt(this.context, "keyConfigUpdatePeriod", 12));

    keepDataDuration =
        PreferenceStore.getInt(this.context, "keepDataDuration", keepDataDuration);

    lastNetBlockTime = PreferenceStore.getLong(this.context, "last_net_block_time", 0L);

    // The stored key is the Base64 text written by updateSecretKey. It is decrypted only when
    // present; otherwise secretKey stays null.
    String key = PreferenceStore.getString(this.context, "sk", "");
    if (!TextUtils.isEmpty(key)) {
      key = new Encryptor("REPLACE_WITH_KEY").decrypt(key);
      this.secretKey = key;
    }
    this.secretKeyId = PreferenceStore.getInt(this.context, "sk_id", 0);

    this.timeSampleRatio =
        PreferenceStore.getInt(this.context, "time_sample_ratio", this.timeSampleRatio);

    appPauseTimeout =
        PreferenceStore.getInt(this.context, "appPauseTimeout", appPauseTimeout);

    hostName = PreferenceStore.getString(this.context, "hostName", "");

    hasMultiUploadHostConfig =
        PreferenceStore.getBoolean(
            this.context, "has_multi_upload_host_config", Boolean.valueOf(false));

    // Domestic or global ROMs get SyncTask and any other ROM gets LocalHostPolicy. Its policy
    // flags drive region filtering, the default host keys and the cleanup check in UploadManager.
    this.hostPolicy =
        (DeviceUtil.isDomesticRom()) || (DeviceUtil.isGlobalRom())
            ? new SyncTask(this.context)
            : new LocalHostPolicy(this.context);

    if (!CloudUtils3.isAndroidQOrLater()) {
      this.recorder = new OidConfig(this.context);
    }
  }

  /**
   * Double-checked locking on the class monitor. Only the first caller's context is used; contexts
   * passed later are ignored.
   */
  public static StrategyManager getInstance(Context context) {
    if (instance == null) {
      synchronized (StrategyManager.class) {
        if (instance == null) {
          instance = new StrategyManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * True when no region filter is configured or the device region is not in it. For example, with
   * filter {IN, ID} a device in IN gets false.
   */
  private boolean isForeignDataNeeded() {
    synchronized (lock) {
      if (this.regionFilterSet.isEmpty()) {
        Logger.log("StrategyManager", "region config is empty, isForeignDataNeeded true");
        return true;
      }
      String region = DeviceUtil.getRegion(this.context);

      return !this.regionFilterSet.contains(region);
    }
  }

  /**
   * Applies a global config: reads conf, picks an upload host, updates timing values and the
   * region filter, then persists everything and stores the checksum under config_checksum14. The
   * numeric fields are assigned in memory first, so getters see the new values before they reach
   * preferences.
   */
  public void updateGlobalConfig(JSONObject configObject) throws JSONException {
    SafeJsonReader json = SafeJsonReader.wrap(configObject);
    String configChecksum = json.getString("checksum");
    SafeJsonReader config = SafeJsonReader.wrap(json.getJsonObject("conf"));
    Logger.log("StrategyManager", "updateGlobalConfig config: %s", new Object[] {config});
    this.uploadPeriod = config.getInt("uploadPeriod");
    this.appPauseTimeout = config.getInt("appPauseTimeout");
    this.keepDataDuration = config.getInt("keepDataDuration");
    this.limit = config.getInt("limit");
    int dataUpdatePeriod = config.getInt("dataConfigUpdatePeriod");
    int globalUpdatePeriod = config.getInt("globalConfigUpdatePeriod");
    int updateKeyPeriod = config.getInt("keyConfigUpdatePeriod");
    String hostName = null;
    String region;
    // uploadHost is a JSON object held in string form, mapping upper-case region codes to host
    // arrays plus default entries.
    if (!config.isMissing("uploadHost")) {
      this.hasMultiUploadHostConfig = true;
      String uploadHost = config.getString("uploadHost");
      SafeJsonReader uploadHostJson = SafeJsonReader.wrap(new JSONObject(uploadHost));
      // A special region with policy B enabled is treated as IN, whatever the device region is.
      if ((DeviceUtil.isSpecialRegion(this.context)) && (this.hostPolicy.isPolicyBEnabled()))
        region = "IN";
      else {
        region = DeviceUtil.getRegion(this.context);
      }
      // With an empty region no lookup happens, and hostName stays null.
      if (!TextUtils.isEmpty(region)) {
        JSONArray regionHosts = uploadHostJson.getJsonArray(region.toUpperCase());
        // Only the first host in the region's array is used.
        if (regionHosts != null && regionHosts.length() > 0) {
          hostName = regionHosts.getString(0);
        }
        if (TextUtils.isEmpty(hostName)) {
          // Fallback key: eDefault under policy A, wDefault under policy B, cDefault otherwise.
          // Policy A wins if both are set.
          String defaultHostKey = "cDefault";
          if (this.hostPolicy.isPolicyAEnabled()) {
            defaultHostKey = "eDefault";
          } else if (this.hostPolicy.policyB) {
            defaultHostKey = "wDefault";
          }
          hostName = uploadHostJson.getString(defaultHostKey);
        }
      }
    } else {
      this.hasMultiUploadHostConfig = false;
    }
    // The plain hostName field is read only when no policy flag is set. Under any policy an
    // unresolved host stays empty, and getHostName then falls back to the environment host.
    if ((TextUtils.isEmpty(hostName))
        && (!this.hostPolicy.policyB)
        && (!this.hostPolicy.policyC)
        && (!this.hostPolicy.policyA)) {
      hostName = config.getString("hostName");
    }
    this.hostName = hostName;
    PreferenceStore.setBoolean(
        this.context, "has_multi_upload_host_config", Boolean.valueOf(this.hasMultiUploadHostConfig));

    // Only a positive interval reaches BalanceOfCountHelper; zero or a negative value keeps its
    // current ban space.
    long banSpace = config.getLong("interval");
    if (banSpace > 0L) {
      BalanceOfCountHelper.getInstance(this.context).updateBanSpace(banSpace);
    }
    synchronized (lock) {
      this.updatePeriods.put(13, dataUpdatePeriod);
      this.updatePeriods.put(14, globalUpdatePeriod);
      this.updatePeriods.put(12, updateKeyPeriod);
      Set<String> regionSet = new HashSet<>();
      // Regions are separated by &, so IN&ID becomes {IN, ID}. An empty string keeps the previous
      // filter, both in memory and in preferences.
      String regionList = config.getString("regionFilter");
      if (!TextUtils.isEmpty(regionList)) {
        String[] regions = regionList.split("&");
        int count = regions.length;
        if (count > 0) {
          regionSet.addAll(Arrays.asList(regions));
        }
        PreferenceStore.setStringSet(this.context, "regionFilter_new", regionSet);
        this.regionFilterSet = regionSet;
      }
    }
    PreferenceStore.setInt(this.context, "uploadPeriod", this.uploadPeriod);
    PreferenceStore.setInt(this.context, "appPauseTimeout", this.appPauseTimeout);
    PreferenceStore.setInt(this.context, "dataConfigUpdatePeriod", dataUpdatePeriod);
    PreferenceStore.setInt(this.context, "globalConfigUpdatePeriod", globalUpdatePeriod);
    PreferenceStore.setInt(this.context, "keyConfigUpdatePeriod", updateKeyPeriod);
    PreferenceStore.setString(this.context, "hostName", this.hostName);
    PreferenceStore.setInt(this.context, "keepDataDuration", this.keepDataDuration);
    PreferenceStore.setInt(this.context, "limit", this.limit);
    PreferenceStore.setString(this.context, "config_checksum14", configChecksum);
  }

  /**
   * Applies a key config: stores the key id, sample ratio and checksum (config_checksum12), then
   * writes the secret key encrypted and Base64-encoded under sk, the form the constructor
   * decrypts.
   */
  public void updateSecretKey(JSONObject configObject) throws JSONException {
    SafeJsonReader json = SafeJsonReader.wrap(configObject);
    String configChecksum = json.getString("checksum");
    this.secretKeyId = json.getInt("secretKeyID");
    // A missing timeSampleRatio keeps the current ratio, which is 50 by default.
    this.timeSampleRatio = json.getIntOrDefault("timeSampleRatio", this.timeSampleRatio);
    this.secretKey = json.getString("secretKey");

    PreferenceStore.setString(this.context, "config_checksum12", configChecksum);
    PreferenceStore.setInt(this.context, "sk_id", this.secretKeyId);
    PreferenceStore.setInt(this.context, "time_sample_ratio", this.timeSampleRatio);

    // An empty key skips the write, so any sk entry stored earlier stays in preferences.
    if (!TextUtils.isEmpty(this.secretKey)) {
      byte[] encryptedBytes =
              new Encryptor("REPLACE_WITH_KEY")
                      .encrypt(this.secretKey.getBytes());
      String encrypedKey = new String(Base64.encode(encryptedBytes, 0));
      if (!TextUtils.isEmpty(encrypedKey))
        PreferenceStore.setString(this.context, "sk", encrypedKey);
    }
  }

  public OidConfig getRecorder() {
    return this.recorder;
  }

  public String getSecretKey() {
    return this.secretKey;
  }

  public int getSecretKeyId() {
    return this.secretKeyId;
  }

  public int getUploadPeriod() {
    return this.uploadPeriod;
  }

  public boolean hasMultiUploadHost() {
    return this.hasMultiUploadHostConfig;
  }

  /**
   * True once netBlockRetryTime ms have passed since the last block, and the stored block time is
   * then cleared. For example, if a block happened at T with a 36-minute retry time, calls before
   * T+36 min get false. While netBlockRetryTime is 0, every call returns true.
   */
  public boolean shouldRetryNetBlock() {
    long retry = System.currentTimeMillis() - this.lastNetBlockTime;
    if (retry >= this.netBlockRetryTime) {
      setLastNetBlockTime(0L);
      return true;
    }
    return false;
  }

  public boolean isHostPolicyA() {
    return this.hostPolicy.policyA;
  }

  public boolean isHostPolicyC() {
    return this.hostPolicy.policyC;
  }

  public boolean isHostPolicyB() {
    return this.hostPolicy.policyB;
  }

  /**
   * Returns 1 to collect, 0 to drop, or -1 when no data config exists yet, and Integer.MAX_VALUE
   * as appId stands for the app's own id. Under policy B, a device region listed in the region
   * filter drops everything. Otherwise types 2 and 8 are dropped, 10 and 11 go through the data
   * filter, and any other type is collected.
   */
  public int isDataNeeded(int appId, int type, String logTag, String event) {
    int result = 1;
    if (appId == Integer.MAX_VALUE) {
      appId = AppUtil.getAppId(this.context);
    }
    if ((this.hostPolicy.policyB) && (!isForeignDataNeeded())) {
      Logger.log(
          "StrategyManager",
          "isDataNeeded: false, appId: %s, type: %s, logTag: %s, eventID: %s, Region Forbid",
          new Object[] {Integer.valueOf(appId), Integer.valueOf(type), logTag, event});
      return 0;
    }
    switch (type) {
      case 8:
      case 2:
        result = 0;
        break;
      case 10:
      case 11:
        result = isCommonDataNeeded(appId, logTag, event);
    }

    Logger.log(
        "StrategyManager",
        "isDataNeeded: %s, appId: %s, type: %s, logTag: %s, eventID: %s",
        new Object[] {Integer.valueOf(result), Integer.valueOf(appId), Integer.valueOf(type), logTag, event});

    return result;
  }

  /**
   * Looks up both the tag+event key and the appId+tag+event key. For example, appId 7, tag 2001
   * and event 101 check the keys 2001,101 and 7,2001,101, with \001 in place of the commas.
   */
  private int isCommonDataNeeded(int appId, String logTag, String event) {
    // Checked before the lock is taken. An empty set means no config was ever stored, and callers
    // see that as -1.
    if (this.dataFilterSet.isEmpty()) {
      Logger.log("StrategyManager", "data config is empty, isCommonDataNeeded false");
      return -1;
    }
    String keyWithoutAppId = logTag + "\001" + event;
    String keyWithAppId = buildDataKey(appId, logTag, event);
    synchronized (lock) {
      if ((this.dataFilterSet.contains(keyWithoutAppId))
          || (this.dataFilterSet.contains(keyWithAppId))) {
        Logger.log("StrategyManager", "isCommonDataNeeded return true");
        return 1;
      }
      return 0;
    }
  }

  /**
   * Rebuilds the data, real-time and special-tag sets from the events array, leaving out entries
   * matched by the per-app rules. All parsing fills local sets, so an exception midway leaves the
   * previous sets and preferences as they were. The three fields are swapped together under the
   * lock, so readers never see a mix of old and new sets.
   */
  public void updateDataConfigs(JSONObject object) throws JSONException {
    synchronized (lock) {
      Set specialLogTagSet = new HashSet();
      Set realTimeDataSet = new HashSet();
      Set dataSet = new HashSet();

      SafeJsonReader json = SafeJsonReader.wrap(object);
      String configChecksum = json.getString("checksum");
      JSONArray eventsArray = json.getJsonArray("events");

      JSONObject rulesObject = json.getJsonObject("rules");
      SafeJsonReader rules = null;
      if (rulesObject != null) {
        rules = SafeJsonReader.wrap(rulesObject);
      }
      for (int i = 0; i < eventsArray.length(); i++) {
        SafeJsonReader appObject = SafeJsonReader.wrap(eventsArray.getJSONObject(i));

        String appId = appObject.getString("appID");

        SafeJsonReader appRule = null;
        JSONObject appRuleObject;
        // rules maps each appID to its own blacklists: APP, EVCate and EVID.
        if ((rules != null) && (((appRuleObject = rules.getJsonObject(appId)) != null))) {
          appRule = SafeJsonReader.wrap(appRuleObject);
        }
        JSONArray appIdFilter = appRule != null ? appRule.getJsonArray("APP") : null;
        if (appIdFilter != null) {
          boolean match = false;
          for (int k = 0; k < appIdFilter.length(); k++) {
            SafeJsonReader appFilter = SafeJsonReader.wrap(appIdFilter.getJSONObject(k));
            // An APP entry blocks the whole app when its appid equals this app or is -1.
            if ((appId.equals(appFilter.getString("appid")))
                || ("-1".equals(appFilter.getString("appid")))) {
              match = true;
              Logger.log(
                  "StrategyManager",
                  "blocked by appid blacklist: %s",
                  new Object[] {appFilter.toString()});

              break;
            }
          }

          if (match) continue;
        }
        JSONArray businesses = appObject.getJsonArray("businesses");

        JSONArray evCateFilter = appRule != null ? appRule.getJsonArray("EVCate") : null;
        for (int j = 0; j < businesses.length(); j++) {
          SafeJsonReader business = SafeJsonReader.wrap(businesses.getJSONObject(j));

          String evcate = business.getString("evcate");
          if (evCateFilter != null) {
            boolean match = false;
            for (int k = 0; k < evCateFilter.length(); k++) {
              SafeJsonReader evCate = SafeJsonReader.wrap(evCateFilter.getJSONObject(k));
              // An EVCate entry blocks a business only when both evcate and appid match.
              if ((evcate.equals(evCate.getString("evcate")))
                  && (appId.equals(evCate.getString("appid")))) {
                match = true;
                Logger.log(
                    "StrategyManager",
                    "blocked by evcate blacklist: %s",
                    new Object[] {evCate.toString()});

                break;
              }
            }

            if (match) continue;
          }
          // The category is marked special before its events are filtered, so it stays special
          // even if every event in it is blocked.
          int storeType = business.getInt("store_type");
          if (storeType == 1) {
            specialLogTagSet.add(evcate);
          }

          JSONArray events = business.getJsonArray("eventTrackings");
          JSONArray evIdFilter = appRule != null ? appRule.getJsonArray("EVID") : null;
          for (int k = 0; k < events.length(); k++) {
            SafeJsonReader eventObject = SafeJsonReader.wrap(events.getJSONObject(k));

            int trigger = eventObject.getInt("trigger");
            String eventId = eventObject.getString("evid");
            if (evIdFilter != null) {
              boolean match = false;
              for (int l = 0; l < evIdFilter.length(); l++) {
                SafeJsonReader evId = SafeJsonReader.wrap(evIdFilter.getJSONObject(l));
                // An EVID entry blocks one event only when evid, evcate and appid all match.
                if ((eventId.equals(evId.getString("evid")))
                    && (evcate.equals(evId.getString("evcate")))
                    && (appId.equals(evId.getString("appid")))) {
                  match = true;
                  Logger.log(
                      "StrategyManager",
                      "blocked by EVID blacklist: %s",
                      new Object[] {evId.toString()});

                  break;
                }
              }

              if (match) continue;
            }
            StringBuilder builder = new StringBuilder();
            // Key layout is appID, evcate and evid joined by \001, the same layout buildDataKey
            // produces for lookups.
            builder.append(appId).append("\001").append(evcate).append("\001").append(eventId);
            dataSet.add(builder.toString());

            // Trigger 0 marks a real-time event; it is also kept in dataSet.
            if (trigger == 0) {
              realTimeDataSet.add(builder.toString());
            }
          }
        }
      }

      // The placeholder keeps the set non-empty, so once any config has been received
      // isCommonDataNeeded returns 0 rather than -1, even when every event is blocked.
      if (dataSet.isEmpty()) {
        Logger.log(
            "StrategyManager",
            "insert a fake data to indicate dcs has received config successfully");
        dataSet.add("country_blocked_indicator");
      }

      Logger.log(
          "StrategyManager",
          "updateDataConfigs end dataFilterSet: %s, realTimeDataSet: %s, specialLogTagSet: %s",
          new Object[] {dataSet, realTimeDataSet, specialLogTagSet});

      PreferenceStore.setStringSet(this.context, "data_filter", dataSet);
      PreferenceStore.setStringSet(this.context, "realtime_data", realTimeDataSet);
      PreferenceStore.setStringSet(this.context, "special_logtag", specialLogTagSet);
      PreferenceStore.setString(this.context, "config_checksum13", configChecksum);

      this.specialLogTagSet = specialLogTagSet;
      this.realTimeDataSet = realTimeDataSet;
      this.dataFilterSet = dataSet;
    }
  }

  /**
   * With no host configured yet, the host of the app's environment setting (none without one).
   */
  public String getHostName() {
    return TextUtils.isEmpty(this.hostName) ? EnvConfig.getDnsUrl("") : this.hostName;
  }

  private String buildDataKey(int appId, String logTag, String event) {
    StringBuilder builder = new StringBuilder();
    builder
            .append(appId)
            .append("\001")
            .append(logTag)
            .append("\001")
            .append(event);
    return builder.toString();
  }

  public long getKeepDataDurationMillis() {
    return this.keepDataDuration * 3600000L;
  }

  /**
   * Same two-key lookup as isCommonDataNeeded, but against the events whose trigger is 0.
   */
  public boolean isRealTimeData(int appId, String logTag, String event) {
    String keyWithoutAppId = logTag + "\001" + event;
    String keyWithAppId = buildDataKey(appId, logTag, event);
    synchronized (lock) {
      if ((this.realTimeDataSet.contains(keyWithoutAppId))
          || (this.realTimeDataSet.contains(keyWithAppId))) {
        return true;
      }
      return false;
    }
  }

  /**
   * Returns common plus the tag for special categories and common0 otherwise. For example, tag
   * 2001 gives common2001 when it is special.
   */
  public String getType(String tag) {
    Logger.log("StrategyManager", "getType logTag: %s", new Object[] {tag});
    StringBuilder builder = new StringBuilder();
    builder.append("common");
    synchronized (lock) {
      if (this.specialLogTagSet.contains(tag)) builder.append(tag);
      else {
        builder.append(0);
      }
    }
    Logger.log("StrategyManager", "getType result: %s", new Object[] {builder.toString()});

    return builder.toString();
  }

  public int getAppPauseTimeout() {
    return this.appPauseTimeout;
  }

  /**
   * indexOfKey separates a missing type, which gets 12, from a stored value.
   */
  public int getUpdatePeriod(int type) {
    return this.updatePeriods.indexOfKey(type) >= 0
        ? this.updatePeriods.get(type)
        : 12;
  }

  /**
   * Persists the block time. The first positive time also fixes netBlockRetryTime for the rest of
   * the process; later calls leave it unchanged.
   */
  void setLastNetBlockTime(long time) {
    this.lastNetBlockTime = time;
    PreferenceStore.setLong(this.context, "last_net_block_time", time);
    // For example, a random value of 0.5 gives 1,440,000 + 720,000 = 2,160,000 ms, which is 36
    // minutes.
    if ((time > 0L) && (this.netBlockRetryTime == 0L)) {
      // Random retry delay between 12 and 60 minutes.
      this.netBlockRetryTime =
              (long) (Math.random() * 2880000.0D) + 720000L;
      Logger.log(
              "StrategyManager",
              "重试时间mNetBlockRetryTime = %s",
              new Object[] {Long.valueOf(this.netBlockRetryTime)});
    }
  }
}
