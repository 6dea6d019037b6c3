/*
 * Adjusts an activity window's status bar, but only on systems whose version code, read by
 * reflection, is at least ColorOS_3_0. Each public change method checks getRomVersionCode first;
 * where the version cannot be read it returns UNKNOWN, so those methods do nothing. Tinting picks
 * dark or light status bar icons from a resource flag and then sets the bar colour.
 */
package com.nearme.clouddisk.util;

import com.coloros.cloud.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class TranslucentBarUtil {
    /**
     * getRomVersionCode returns this whenever the version cannot be read; being below ColorOS_3_0,
     * it switches every status bar change off.
     */
    public static final int UNKNOWN = 0;
    public static final int ColorOS_3_0 = 6;

    private TranslucentBarUtil() {
    }

    /**
     * Sets the icon shade first, then the colour, parsed from a string such as #FFFFFF, or taken
     * from the white colour resource when color is null or empty. Every exception is swallowed, so
     * a bad colour string keeps the icon shade already applied but leaves the colour unchanged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void generateTintStatusBar(Activity activity, String color) {
        try {
            if (getRomVersionCode() < ColorOS_3_0) {
                return;
            }

            generateTintStatusBar(activity, activity.getWindow());
            if (!TextUtils.isEmpty(color)) {
                activity.getWindow().setStatusBarColor(Color.parseColor(color));
            } else {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.color_white));
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Makes the status bar transparent and lets the layout extend beneath it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void generateTranslucentBar(Activity activity) {
        if (getRomVersionCode() >= ColorOS_3_0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // This replaces the whole system UI visibility value rather than adding to it, so a
            // light status bar flag set earlier is cleared.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Calls the static version getter of the reflected build class; a missing class or method, a
     * failed call or a non-int result all give UNKNOWN.
     */
    public static int getRomVersionCode() {
        try {
            int version = UNKNOWN;
            // get com.color.os.ColorBuild
            Class<?> cls = Class.forName("com.color.os.ColorBuild");
            if (cls == null) {
                return UNKNOWN;
            }

            // get cls.getMethod("getColorOSVERSION")
            Method method = cls.getDeclaredMethod("getColorOSVERSION");
            version = (int)method.invoke(cls);
            return version;
        } catch (Exception ex1) {
            Log.e("RomVersionUtil", "getRomVersionCode failed. error = " + ex1.getMessage());
            return UNKNOWN;
        }
    }

    /**
     * StatusBar dark
     */
    public static void toStatusbarDark(Window window) {
        if (getRomVersionCode() < ColorOS_3_0) {
            return;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requests dark icons and exists only from M; it is
            // ORed in so that the other visibility flags stay.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * StatusBar light
     */
    public static void toStatusbarLight(Window window) {
        if (getRomVersionCode() < ColorOS_3_0) {
            return;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clears only the light status bar flag and keeps the rest.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void generateTintStatusBar(Activity activity, final Window window) {
        // A resource value of exactly 1 selects dark icons; any other value selects light ones.
        if (activity.getResources().getInteger(R.integer.status_bar_dark_icons) == 1) {
            // use dark status bar
            toStatusbarDark(window);
        } else {
            toStatusbarLight(window);
        }
    }
}
