/*
 * Stand-in for the levelled logger of the device's log SDK (com.oplus.log, obfuscated, not
 * available here); see com.oplus.log.b_2. d, a, c, e and b are verbose, debug, info, warning and
 * error, as com.coloros.cloud.util.LogUtil2 calls them.
 */
package com.oplus.log.f;

import android.util.Log;

public class b_2 {
    private final com.oplus.log.b_2 service;

    public b_2(com.oplus.log.b_2 service) {
        this.service = service;
    }

    public void d(String tag, String msg) { service.write(Log.VERBOSE, tag, msg); }

    public void a(String tag, String msg) { service.write(Log.DEBUG, tag, msg); }

    public void c(String tag, String msg) { service.write(Log.INFO, tag, msg); }

    public void e(String tag, String msg) { service.write(Log.WARN, tag, msg); }

    public void b(String tag, String msg) { service.write(Log.ERROR, tag, msg); }
}
