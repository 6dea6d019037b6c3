/*
 * Stand-in for the levelled logger of the device's log SDK (com.oplus.log, obfuscated, not
 * available here); see com.oplus.log.LogService.
 */
package com.oplus.log;

import android.util.Log;

public class Logger {
    private final LogService service;

    public Logger(LogService service) {
        this.service = service;
    }

    public void verbose(String tag, String msg) { service.write(Log.VERBOSE, tag, msg); }

    public void debug(String tag, String msg) { service.write(Log.DEBUG, tag, msg); }

    public void info(String tag, String msg) { service.write(Log.INFO, tag, msg); }

    public void warning(String tag, String msg) { service.write(Log.WARN, tag, msg); }

    public void error(String tag, String msg) { service.write(Log.ERROR, tag, msg); }
}
