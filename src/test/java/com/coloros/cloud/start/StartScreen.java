package com.coloros.cloud.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import apphost.AppHost;
import apphost.StartPhone;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.activity.CloudSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric plays the host. It boots the Application that the manifest names, opens
 * the screen named by -Dstart (an activity class or an intent action; the home screen by default), prints the texts
 * that the screen shows and writes a picture of it to target/screen.png. Not a test: surefire runs it only when
 * asked for by name. The host's part: the account app stand-in (signed out, as on a new phone), the local cloud
 * server, which the app's environment setting points at, and the phone's module apps (StartPhone). A first start
 * shows the licence prompt: its texts are printed too. -Dsignin=true signs the test account in first; -Dagree=true
 * agrees to the licence on screen, as a user does (AppHost.agreeLicence), before the screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class StartScreen {

    @Test
    public void show() throws Exception {
        String start = System.getProperty("start", "com.coloros.cloud.activity.CloudSettingsActivity");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        LocalCloudServer server = AppHost.start(app);
        StartPhone.setUp(app);
        System.out.println("Cloud server: " + server.getBaseUrl());
        if (Boolean.getBoolean("signin")) {
            AppHost.signIn(app);
            System.out.println("Signed in: the test account");
        }
        Intent intent = new Intent(start);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> activityClass = info != null
                ? Class.forName(info.activityInfo.name).asSubclass(Activity.class)
                : Class.forName(start).asSubclass(Activity.class);
        Activity activity = null;
        if (Boolean.getBoolean("agree")) {
            CloudSettingsActivity home = AppHost.agreeLicence(app);
            System.out.println("Licence: agreed on screen");
            activity = activityClass == CloudSettingsActivity.class ? home : null;
        }
        if (activity == null) {
            activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // the dialog's window over the screen, in its middle
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof CompoundButton) {
            System.out.println("  [" + (((CompoundButton) view).isChecked() ? "on" : "off") + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
