package com.coloros.cloud.util;

import android.content.Context;
import android.util.Log;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.utils.LogUpload.LogMessageBean;
import com.coloros.cloud.utils.LogUpload.LogUploadListener;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.systemlibrary.SystemPropertyReader;
import text.LogHelper;

import java.io.File;
import java.io.PrintWriter;

/**
 * 日志功能API，实现了SDK中编写日志的功能.
 */
public class LogUtil2 {
    /**
     * The constant loggable.
     */
    public static boolean loggable = false;
    /**
     * The constant forceLog.
     */
    public static boolean forceLog = false;
    /**
     * The constant verboseEnabled.
     */
    public static boolean verboseEnabled = false;
    /**
     * The constant debugMode.
     */
    public static boolean debugMode = false;
    /**
     * Set only by dump "-d". While true, every logcat and file message gets a "[threadName]"
     * prefix.
     */
    private static boolean dumpThreadNames = false;
    private static com.oplus.log.LogService logService;
    private static com.oplus.log.Logger logger;

    /**
     * Init
     */
    public static void init(Context context) {
        // With a null context, logService and logger stay null, so file logging, setLogToFile and
        // uploadLogs all do nothing afterwards.
        if (context == null) {
            error("LogUtil", "init fail context is null");
            return;
        }
        debug("LogUtil", "init");
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache dir is used instead.
        File fileCacheDir = context.getExternalCacheDir();
        String filePath;
        filePath = (null != fileCacheDir) ? fileCacheDir.getAbsolutePath()
                                          : context.getCacheDir().getAbsolutePath();
        com.oplus.log.LogService.Builder builder = new  com.oplus.log.LogService.Builder();
        //设定上传接入类
        builder.setUploadHandler(new LogUploadListener());
        //设置日志保存路径
        builder.setPath(filePath + File.separator + "Cloud" + File.separator + "log");
        //设置日志保存阈值等级
        builder.setFileLevel(Log.INFO);
        //设置日志打印阈值等级，低于等级的日志的将不会进行打印
        builder.setConsoleLevel(-1);
        //设置日志保存时间
        builder.setKeepDays(7);
        // This reads CloudApplication.appContext, not the context argument, so appContext must
        // already be set before init runs.
        builder.setFilePrefix(CloudApplication.appContext.getPackageName());
        //设定device Id获取类
        builder.setDeviceIdProvider(() -> {
            String imei = CloudDeviceInfo.getImei(CloudApplication.appContext);
            return imei;
        });
        //设置拦截配置
        builder.setConfigProvider(new LogConfigProvider());
        logService = builder.build(CloudApplication.appContext);
        //仅调试环境开启调试模式
        if (EnvConfig.isDebug()) {
            com.oplus.log.LogService.setDebugMode(true);
        } else {
            com.oplus.log.LogService.setDebugMode(false);
        }
        // logger is only assigned when the builder produced a service. logToLevel relies on a null
        // logger to skip file writes.
        if (null != logService) {
            logger = logService.getLogger();
        }
    }

    /**
     * Error with caller
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void errorWithCaller(String tag, String msg) {
        // Non-release builds always log. Release builds log only when loggable is true.
        boolean result = !(DefaultURLFactory.RELEASE_BUILD && !loggable);
        if (result) {
            // Index 0 is this method, so index 1 is the code that called errorWithCaller.
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            Log.e(tag, msg + " --> " + stackTraceElements[1].getClassName() + " ( "
                       + stackTraceElements[1].getLineNumber() + " )");
        }
    }

    /**
     * 解决log单行长度限制，以1000个字符为单位，每次写入1000个字符log
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void infoChunked(String tag, String msg) {
        // This uses the same gate as errorWithCaller, so it ignores loggable on non-release
        // builds.
        boolean result = !(DefaultURLFactory.RELEASE_BUILD && !loggable);
        if (result) {
            int max_size = 1000;
            // The loop runs length/1000 + 1 times. For example, 2500 chars gives [0,1000),
            // [1000,2000), [2000,2500). A length of exactly 2000 gives a last chunk with start ==
            // end, which logs just "info:". An empty msg logs one "info:" line, and a null msg
            // throws.
            for (int i = 0; i <= msg.length() / max_size; i++) {
                int start = i * max_size;
                int end = (i + 1) * max_size;

                if (end > msg.length()) {
                    end = msg.length();
                }

                Log.i(tag, LogHelper.newBuilder("info:").append(msg.substring(start, end)).toString());
            }
        }
    }

    /**
     * Error
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void error(String tag, String msg) {
        // Errors always reach the file logger at level 5, even when loggable is false. Logcat
        // output still depends on loggable.
        String tempTag = LogHelper.concat("Cloud.", tag);
        if (loggable) {
            Log.e(tempTag, withThreadName(msg));
        }
        logToLevel(5, tempTag, withThreadName(msg));
    }

    /**
     * Info
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void info(String tag, String msg) {
        // Info and debug go to logcat only and are never written to the file logger.
        String tempTag = LogHelper.concat("Cloud.", tag);
        if (loggable) {
            Log.i(tempTag, withThreadName(msg));
        }
    }

    /**
     * Verbose
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void verbose(String tag, String msg) {
        String tempTag = LogHelper.concat("Cloud.", tag);
        if (loggable) {
            // Verbose output needs both loggable and verboseEnabled, which only dump "-v" sets.
            if (!verboseEnabled) {
                return;
            }
            Log.v(tempTag, withThreadName(msg));
        }
    }

    /**
     * Warning
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void warning(String tag, String msg) {
        String tempTag = LogHelper.concat("Cloud.", tag);
        if (loggable) {
            Log.w(tempTag, withThreadName(msg));
        }
        // Warnings always reach the file logger at level 4, whatever loggable is.
        logToLevel(4, tempTag, withThreadName(msg));
    }

    /**
     * Update loggable from system properties
     */
    public static void updateLoggable() {
        // loggable becomes true if either system property is true, developer mode is on, or the
        // log switch of the developer screen or of the server config is on. It only changes when
        // this method is called again (the switches call it after they change).
        loggable = SystemPropertyReader.getBooleanProperty(CloudApplication.appContext,
                "persist.sys.assert.panic", false) || SystemPropertyReader
                .getBooleanProperty(CloudApplication.appContext,
                        "persist.sys.assert.enable", false) || com.coloros.cloud.RuntimeEnvironment.isDeveloperMode()
                || DeveloperRuntime.devLogEnable || DeveloperRuntime.sCloudLogSwitchOpen;
    }

    /**
     * Warning with throwable
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     */
    public static void warningWithThrowable(String tag, String msg, Throwable tr) {
        String tempTag = LogHelper.concat("Cloud.", tag);
        if (loggable) {
            Log.w(tempTag, withThreadName(msg + ": " + tr));
        }
        logToLevel(4, tempTag, withThreadName(msg + ": " + tr));
    }

    /**
     * Debug
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void debug(String tag, String msg) {
        String tempTag = LogHelper.concat("Cloud.", tag);
        if (loggable) {
            Log.d(tempTag, withThreadName(msg));
        }
    }

    /**
     * Debug with throwable; like debug, logcat only.
     */
    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        debug(tag, msg + ": " + tr);
    }

    // Short names that callers use for the same levels.
    public static void d(String tag, String msg) { debug(tag, msg); }
    public static void i(String tag, String msg) { info(tag, msg); }
    public static void log(String tag, String msg) { info(tag, msg); }
    public static void v(String tag, String msg) { verbose(tag, msg); }
    public static void w(String tag, String msg) { warning(tag, msg); }
    public static void warn(String tag, String msg) { warning(tag, msg); }
    public static void e(String tag, String msg) { error(tag, msg); }
    public static void logError(String tag, String msg) { error(tag, msg); }

    /**
     * Error with throwable
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     */
    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        String tempTag = LogHelper.concat("Cloud.", tag);
        if (loggable) {
            Log.e(tempTag, withThreadName(msg + ": " + tr));
        }
        logToLevel(5, tempTag, withThreadName(msg + ": " + tr));
    }

    /**
     * Dump
     *
     * @param pw   the pw
     * @param args the args
     */
    public static void dump(PrintWriter pw, String[] args) {
        // Options are read in order until the first argument that is null, empty or does not start
        // with '-'. A null args array throws.
        int opti = 0;
        while (opti < args.length) {
            String opt = args[opti];
            if (opt == null || opt.length() <= 0 || opt.charAt(0) != '-') {
                break;
            }
            opti++;
            if ("-v".equals(opt)) {
                verboseEnabled = true;
                continue;
            }
            // "-d" turns on thread-name prefixes and debugMode, then stops parsing, so later
            // options are ignored.
            if ("-d".equals(opt)) {
                dumpThreadNames = true;
                debugMode = true;
                pw.println("sDebug open...");
                break;
            }
            if ("-h".equals(opt)) {
                pw.println("Cloud dump options:");
                pw.println("    d[debug]: open all debug switch.");
                break;
            }
            else {
                // An unknown option prints a message and parsing continues with the next argument.
                pw.println("Unknown argument: " + opt + "; use -h for help");
            }
        }
    }

    private static String withThreadName(String msg) {
        // For example, "sync done" on thread "main" becomes "[main]sync done".
        return dumpThreadNames
               ? LogHelper.newBuilder("[").append(Thread.currentThread().getName()).append("]").append(msg).toString()
               : msg;
    }

    /**
     * Levels 1 to 5 each go to a different logger method, and any other level is dropped. This
     * class only passes 4 (warning) and 5 (error).
     */
    private static void logToLevel(int level, String tag, String msg) {
        if (null == logger) {
            return;
        }

        if (1 == level) {
            logger.verbose(tag, msg);
        }
        else if (2 == level) {
            logger.debug(tag, msg);
        }
        else if (3 == level) {
            logger.info(tag, msg);
        }
        else if (4 == level) {
            logger.warning(tag, msg);
        }
        else if (5 == level) {
            logger.error(tag, msg);
        }
    }

    public static void setLogToFile(boolean flag) {
        if (null != logService) {
            logService.setLogToFile(flag);
        }
    }

    /**
     * 上传日志
     *
     * @param logMsgBean LogMessageBean
     */
    public static void uploadLogs(LogMessageBean logMsgBean) {
        Log.d("LogUtil", "upload");
        if ((null != logService) && (null != logMsgBean)) {
            logService.setStateListener(new LogStateListener());
            // getForce must parse as an int, and only 1 forces the upload. The begin and end times
            // must parse as longs, or a NumberFormatException propagates.
            boolean forceUpload = (Integer.parseInt(logMsgBean.getForce()) == 1);
            if (null != logService) {
                logService.upload("cloud",
                        String.valueOf(logMsgBean.getTraceId()),
                        Long.parseLong(logMsgBean.getBeginTime()),
                        Long.parseLong(logMsgBean.getEndTime()),
                        forceUpload,
                        "");
            }
        }
        else {
            LogUtil2.warning("LogUtil", "upload logService or LogMessageBean is null");
        }
    }
}
