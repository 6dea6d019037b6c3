/*
 * Non-instantiable holder of the app_name string resource id constant.
 */
package com.heytap.statistics;

public final class R$string {
    public static final int app_name = 2131755115;

    private R$string() {
    }
}
