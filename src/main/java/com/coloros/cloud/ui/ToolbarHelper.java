package com.coloros.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.coloros.cloud.R;
import com.coloros.cloud.util.ToastUtils;

/**
 * This helper simplifies toolbar manipulating.
 */

public class ToolbarHelper {
    /**
     * Owner activity.
     */
    private final Activity activity;

    /**
     * Interface that will be implemented by an Activity which requires to setup an ActionBar
     */
    private final ToolbarHost host;

    /**
     * Creates a new instance of {@link ToolbarHelper}.
     *
     * @param activity Owner activity.
     */
    public ToolbarHelper(Activity activity) {
        this.activity = activity;
        // The activity must implement ToolbarHost, or this cast throws ClassCastException.
        this.host = (ToolbarHost) this.activity;

        // Mode 2 requests a translucent status bar
        if (host.getStatusBarMode() == 2) {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Setup toolbar with proper home as up enabled state and title.
     *
     * @param delegate App compat delegate.
     */
    public void setupActionBar(AppCompatDelegate delegate) {
        // Without a support action bar only the title step below runs.
        ActionBar actionBar = delegate.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(host.isHomeAsUpEnabled());
        }

        if (host.shouldTrimTitle()) {
            // Keep only the last '/'-separated part of the title.
            String[] path = activity.getTitle().toString().split("\\/");
            // For "Cloud/Backup/Photos" this keeps "Photos". "Cloud/Backup/" keeps "Backup",
            // because split drops trailing empty parts. A title with no '/' is kept whole.
            activity.setTitle(path[path.length - 1]);
        }
    }

    /**
     * Sets a light status bar only on ColorOS 6 or later when the host reports status bar mode 1.
     * Other modes and older or unreadable versions leave the window as it is.
     */
    public void applyColorOsNavigation() {
        Window window = activity.getWindow();
        int statusBarMode = host.getStatusBarMode();
        // ColorOS version read through reflection; stays 0 when it cannot be read.
        int romVersion = 0;
        try {
            Class colorBuild = Class.forName("com.color.os.ColorBuild");
            if (colorBuild != null) {
                // Any reflection failure is caught below and leaves romVersion at 0. That covers a
                // missing class or method, a null result on unboxing, or a non-Integer result.
                romVersion = (Integer) colorBuild.getDeclaredMethod("getColorOSVERSION").invoke(colorBuild);
            }
        } catch (Exception e) {
            Log.e("RomVersionUtil", "getRomVersionCode failed. error = " + e.getMessage());
        }
        if (romVersion >= 6 && statusBarMode == 1) {
            View decor = window.getDecorView();
            // The light status bar flag only takes effect when the window draws the system bar
            // backgrounds. The flag is OR-ed in to keep the visibility bits already set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Handles home press by finishing the activity; otherwise may show the item's resource name.
     *
     * @param item Menu item selected.
     */
    public void handleMenuItem(MenuItem item) {
        final int itemId = item.getItemId();
        // Both the platform home id and the app's own R.id.home count as up navigation.
        if (itemId == android.R.id.home || itemId == R.id.home) {
            activity.finish();
        } else if (host.shouldShowResourceName()) {
            ToolbarHelper.showMenuResourceEntry(activity, item);
        }
    }

    /**
     * For debugging, show a toast with the title of the given menu item, or with its resource
     * name when it has no title.
     *
     * @param context  Context, to create a toast.
     * @param menuItem Menu item that will show resource entry.
     */
    private static void showMenuResourceEntry(Context context, MenuItem menuItem) {
        // The title must be a plain String for this cast. A null title passes and counts as empty.
        String title = (String) menuItem.getTitle();
        if (TextUtils.isEmpty(title)) {
            StringBuilder builder = new StringBuilder();
            int id = menuItem.getItemId();
            if (id != 0) {
                Resources resources = context.getResources();
                // The top byte of a resource id is its package id, for example 0x7f in 0x7f0a0012.
                // A zero top byte gets no name, so the toast text stays empty.
                if (id >>> 24 != 0 && resources != null) {
                    String pkgname;
                    try {
                        int pkgid = id & 0xff000000;
                        // The framework package (0x01) and the app package (0x7f) are named
                        // without a lookup. Other packages are resolved through Resources.
                        if (pkgid == 0x01000000) {
                            pkgname = "android";
                        } else if (pkgid == 0x7f000000) {
                            pkgname = "app";
                        } else {
                            pkgname = resources.getResourcePackageName(id);
                        }
                        String typename = resources.getResourceTypeName(id);
                        String entryname = resources.getResourceEntryName(id);
                        builder.append("[").append(pkgname).append(":").append(typename).append("/")
                                .append(entryname).append("]");
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            title = builder.toString();
        }
        ToastUtils.showToast(context, title);
    }
}
