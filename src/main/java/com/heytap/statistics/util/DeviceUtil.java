package com.heytap.statistics.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts used to pick the upload policy and to register the device.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * The upper-case country of the device locale, "" when unknown.
     */
    public static String getRegion(Context context) {
        Locale locale = Locale.getDefault();
        String country = locale == null ? null : locale.getCountry();
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /**
     * Regions whose hosts are looked up under "IN".
     */
    public static boolean isSpecialRegion(Context context) {
        String region = getRegion(context);
        return "IN".equals(region) || "BD".equals(region) || "NP".equals(region)
                || "LK".equals(region) || "PK".equals(region);
    }

    public static boolean isDomesticRom() {
        return "CN".equals(getRegion(null));
    }

    public static boolean isGlobalRom() {
        String region = getRegion(null);
        return !region.isEmpty() && !"CN".equals(region);
    }

    /**
     * "" when the id can't be read (it needs a permission ordinary apps don't get).
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getBoard() {
        return Build.BOARD == null ? "" : Build.BOARD;
    }
}
