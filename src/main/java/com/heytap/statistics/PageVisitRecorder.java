package com.heytap.statistics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.bean.AppStartBean;
import com.heytap.statistics.bean.PageVisitBean;
import com.heytap.statistics.data.SessionManager;
import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.helper.TaskExecutor;
import com.heytap.statistics.page.PageIdProvider;
import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.task.RecordThread;
import com.heytap.statistics.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PageVisitRecorder {

    private static long lastActivityTime = -1l;

    private static class PageVisitTask implements Runnable {

        private Context context;

        // 当前页面名
        private String pageName;
        private String pageId;
        // 当前页面操作时间
        private long time;
        // 当前页面操作时间
        private long elapsed;

        // 页面状态
        private int type; //0 表示恢复，1 表示暂停

        PageVisitTask(Context context, String pageName, String pageId, long time, long elapsed,
                              int type) {
            this.context = context.getApplicationContext();
            this.pageName = pageName;
            this.pageId = pageId;
            this.time = time;
            this.elapsed = elapsed;
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case 0: //onResume
                    if (context == null) {
                        break;
                    }

                    long interval = (long) (StrategyManager.getInstance(context).getAppPauseTimeout()) * 1000l;

                    long lastTime = PreferenceStore.getLastPauseTime(context);
                    long lastBackgroundTime = PreferenceStore.getLastResumeTime(context);
                    boolean isAppStart = lastTime == -1 || time <= lastTime ||
                            (time - lastTime >= interval && time - lastBackgroundTime >= interval);
                    Logger.info("ClientPageVisit", "recordResume -> isAppStart【%s】", isAppStart);


                    if (isAppStart) {
                        Logger.info("DCS", "====recordAppStart====");
                        String appStartId = PreferenceStore.getAppStartId(context);
                        AppStartBean appStartBean = new AppStartBean(appStartId, CloudUtils3.getCurrentTimeString());
                        boolean isNewUser = PreferenceStore.isNewUser(context);
                        if (isNewUser) {
                            appStartBean.setRegId(PreferenceStore.getRegId(context));
                            PreferenceStore.setNewUser(context, false);
                        }
                        RecordThread.addTask(context, appStartBean);


                        // 记录PageVisit内容
                        PreferenceStore.setAppStartTime(context, System.currentTimeMillis());
                        String activities = PreferenceStore.getPageActivities(context);
                        int allDuration = PreferenceStore.getPageDuration(context);

                        if (!TextUtils.isEmpty(activities)) {
                            JSONObject data = null;
                            try {
                                data = new JSONObject();
                                data.put("time", CloudUtils3.formatTime(PreferenceStore.getPageRecordTime(context)));
                                data.put("duration", allDuration);
                                data.put("activities", new JSONArray(activities));
                                data.put("logMap", "statSId" + "\u0002" + SessionManager.getInstance().getSessionId());
                            } catch (JSONException e) {
                                data = null;
                                Logger.logException("ClientPageVisit", e);
                            }

                            RecordThread.addTask(context, new PageVisitBean("page", data, System.currentTimeMillis()));
                        }

                        PreferenceStore.setPageDuration(context, 0);
                        PreferenceStore.setPageActivities(context, "");
                        SessionManager.getInstance().renewSession();
                    }

                    PreferenceStore.setLastResumeTime(context, time);
                    PreferenceStore.setLastPageName(context, pageName);
                    // 记录当前页面时间戳，用于计量单一页面实际浏览时间
                    lastActivityTime = elapsed;

                    break;
                case 1: //onPause
                    if (context == null) {
                        break;
                    }

                    if (pageName.equals(PreferenceStore.getLastPageName(context))) {
                        long curTime = elapsed;
                        int duration = (int) ((curTime - lastActivityTime + 500) / 1000);
                        if (duration >= 0 && duration < 21600 &&
                                -1l != lastActivityTime) { // 单页面使用时长
                            String pageDur = PreferenceStore.getPageActivities(context);

                            try {
                                int allPageDuration = PreferenceStore.getPageDuration(context);
                                JSONArray array = null;
                                if (!TextUtils.isEmpty(pageDur)) {
                                    array = new JSONArray(pageDur);
                                } else {
                                    array = new JSONArray();
                                }

                                JSONArray item = new JSONArray();
                                item.put(pageId);
                                item.put(duration);
                                item.put(CloudUtils3.getCurrentTimeString());
                                array.put(item);

                                allPageDuration += duration;
                                PreferenceStore.setPageDuration(context, allPageDuration);
                                PreferenceStore.setPageActivities(context, array.toString());
                            } catch (JSONException e) {
                                Logger.logException("ClientPageVisit", e);
                            }
                        }
                    }

                    PreferenceStore.setLastPauseTime(context, time);

                    break;
            }
        }
    }

    void recordResume(Context context) {
        if (context != null) {
            long timeStamp = System.currentTimeMillis();
            long elapsed = SystemClock.elapsedRealtime();
            String pageName = context.getClass().getSimpleName();
            String pageId = pageName;
            if (context instanceof PageIdProvider) {
                pageId = ((PageIdProvider) context).getPageId();
            }
            Logger.debug("ClientPageVisit", "onResume: %s", pageName);
            TaskExecutor.execute(new PageVisitTask(context, pageName, pageId, timeStamp, elapsed, 0));
        } else {
            Logger.warn("ClientPageVisit", "onPause() called without context.");
        }
    }

    void recordPause(Context context) {
        if (context != null) {
            long timeStamp = System.currentTimeMillis();
            long elapsed = SystemClock.elapsedRealtime();
            String pageName = context.getClass().getSimpleName();
            String pageId = pageName;
            if (context instanceof PageIdProvider) {
                pageId = ((PageIdProvider) context).getPageId();
            }
            Logger.debug("ClientPageVisit", "onPause: %s", pageName);
            TaskExecutor.execute(new PageVisitTask(context, pageName, pageId, timeStamp, elapsed, 1));
        } else {
            Logger.warn("ClientPageVisit", "onPause() called without context.");
        }
    }
}
