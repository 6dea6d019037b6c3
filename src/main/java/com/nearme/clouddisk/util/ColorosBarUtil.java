/*
 * Static helpers that adjust an activity's system bars: status bar visibility and content tint,
 * navigation bar presence, color, visibility and height, the action bar up button, and
 * locale-mirrored drawables. The navigation-bar helpers ask hasNavigationBar first; it reflects
 * into the window manager service on every call, with no caching, and returns false if any step
 * throws. The height helper checks three things in turn: that the bar exists, that a secure
 * setting has not hidden it manually, and the framework dimen for its size. Status bar content
 * color is switched by setting or clearing one visibility bit on the decor view.
 */
package com.nearme.clouddisk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.coloros.cloud.util.LogUtil2;

import java.lang.reflect.Method;
import java.util.Locale;

public class ColorosBarUtil {
    public static final String TAG = "ColorosBarUtil";
    private static boolean sIsInitialized;
    private static boolean sHasNavigationBar;
    public static final int DATA_MIN_CACHE_SIZE = 256;
    public static final int DATA_CACHE_SIZE = 512;
    /**
     * The bit that setStatusBarContentColor sets for black content and clears for white content;
     * the mask -17 used there is the bitwise complement of 16.
     */
    public static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 16;
    /**
     * Only this value and STATUS_BAR_CONTENT_COLOR_BLACK are acted on; setStatusBarContentColor
     * ignores any other value.
     */
    public static final int STATUS_BAR_CONTENT_COLOR_WHITE = 0;
    public static final int STATUS_BAR_CONTENT_COLOR_BLACK = 1;
    /**
     * A secure setting that reads as 0 when absent; isSystemNavBarOrGestureBarShowing treats only
     * 0 as "bar shown".
     */
    private static final String KEY_MANUAL_HIDE_NAVIGATION_BAR = "manual_hide_navigationbar";
    private static final String HIDE_NAVIGATION_BAR_ENABLE = "hide_navigationbar_enable";
    private static final int USE_NAVIGATION_GESTURE = 2;
    private static final int CLOSE_MANUAL_HIDE_NAVIGATION_BAR = 0;
    private static final int SHOW_NAVIGATION_BAR = 0;

    private ColorosBarUtil() {
    }

    /**
     * Non-AppCompat activities yield null, which setActionBarHomeAsUp treats as a no-op.
     */
    public static ActionBar getActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }

    public static boolean isGestureBarEnable(Context context) {
        return false;
    }

    /**
     * Returns 0 when the "navigation_bar_height" dimen is missing (identifier 0) or when no bar
     * exists. Through getSystemNavBarOrGestureBarHeight this makes the third reflective
     * hasNavigationBar call.
     */
    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier <= 0 || !hasNavigationBar()) {
            return 0;
        }
        return resources.getDimensionPixelSize(identifier);
    }

    /**
     * A resId of -1 is taken as invalid. Mirroring follows the default locale at call time, not
     * the context's configuration.
     */
    public static Drawable getRtlDrawable(Context context, int resId) {
        if (context == null || resId == -1) {
            LogUtil2.error("ColorosBarUtil", "[getRtlDrawable] context is null or resId invalid.");
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setAutoMirrored(isRtl());
        }
        return drawable;
    }

    /**
     * Example: when a bar exists but the manual-hide setting is 1, the showing check fails and
     * this returns 0 instead of the dimen height.
     */
    public static int getSystemNavBarOrGestureBarHeight(Context context) {
        if (!hasNavigationBar()) {
            return 0;
        }
        if (!isSystemNavBarOrGestureBarShowing(context)) {
            return 0;
        }
        return getNavigationBarHeight(context);
    }

    // Asks the window manager service (hidden API, via reflection) whether a navigation bar exists.
    public static boolean hasNavigationBar() {
        // Stays false when any reflective step throws, so a failed lookup reads as "no navigation
        // bar".
        boolean hasBar = false;
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Method method = cls.getMethod("getWindowManagerService", new Class[0]);
            method.setAccessible(true);
            // getWindowManagerService is static, so the receiver argument passed here is ignored.
            Object windowManagerService = method.invoke(cls, new Object[0]);
            Method hasNavigationBarMethod = windowManagerService.getClass().getMethod("hasNavigationBar", new Class[0]);
            hasNavigationBarMethod.setAccessible(true);
            hasBar = ((Boolean) hasNavigationBarMethod.invoke(windowManagerService, new Object[0])).booleanValue();
            return hasBar;
        } catch (Exception e) {
            LogUtil2.errorWithThrowable("ColorosBarUtil", "Unable to get initial display density.", e);
            return hasBar;
        }
    }

    /**
     * Assigns the whole visibility value instead of OR-ing it, so flags set earlier, such as the
     * light status bar bit, are dropped.
     */
    public static void hideNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // IMMERSIVE | LAYOUT_HIDE_NAVIGATION | FULLSCREEN | HIDE_NAVIGATION
        window.getDecorView().setSystemUiVisibility(2566);
    }

    public static void hideStatusBar(Window window) {
        if (window == null) {
            return;
        }
        // Checking first skips the window update when fullscreen is already set.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isSystemNavBarOrGestureBarShowing(Context context) {
        // A setting value other than 0 means the user hid the bar.
        return hasNavigationBar()
                && Settings.Secure.getInt(context.getContentResolver(), KEY_MANUAL_HIDE_NAVIGATION_BAR, 0) == 0;
    }

    public static void setActionBarHomeAsUp(Activity activity, boolean isEnable) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(isEnable);
        // Custom view and home display are enabled whatever isEnable is.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (hasNavigationBar() && window != null) {
            // Without this flag the window does not draw the system bar background, and the color
            // set on the next line would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        }
    }

    public static void setStatusBarContentColor(Activity activity, int color) {
        // The Window overload calls getDecorView right away, so the activity must have a window.
        setStatusBarContentColor(activity.getWindow(), color);
    }

    public static void showNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LIGHT_STATUS_BAR | LAYOUT_FULLSCREEN | LAYOUT_HIDE_NAVIGATION
        window.getDecorView().setSystemUiVisibility(9728);
    }

    public static void showStatusBar(Window window) {
        if (window == null) {
            return;
        }
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            // setFlags(0, mask) clears only FLAG_FULLSCREEN and leaves every other window flag as
            // it was.
            window.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void supportStatusBarContentColor(Window window) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // ORs the bit in, so visibility flags set earlier are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void hideStatusBar(Activity activity) {
        hideStatusBar(activity.getWindow());
    }

    public static void setStatusBarContentColor(Window window, int color) {
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        // Example: a visibility of 1296 (1024+256+16) becomes 1280 for WHITE; for BLACK it stays
        // 1296, because bit 16 is already set.
        if (color != STATUS_BAR_CONTENT_COLOR_WHITE) {
            if (color == STATUS_BAR_CONTENT_COLOR_BLACK) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT);
                return;
            }
            // Values other than WHITE or BLACK leave the visibility unchanged.
            return;
        }
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -17);
    }

    /**
     * Like hideStatusBar(Activity), this needs a non-null activity and only unwraps its window.
     */
    public static void showStatusBar(Activity activity) {
        showStatusBar(activity.getWindow());
    }
}
