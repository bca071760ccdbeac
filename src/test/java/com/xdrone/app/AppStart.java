package com.xdrone.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric as the phone, with the drone and account stand-ins on
 * loopback (the drone's photos and videos in target/drone-media), or with the Lgc drone's
 * stand-in in place of the drone's when xdrone.lgc.sd names its SD card's folder. It starts the
 * manifest's launcher activity, follows the activities it opens for a few seconds, then prints the
 * texts shown on the screen it reached and saves that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // with xdrone.lgc.sd the Lgc drone's stand-in is on (standin.ShadowLgPro), and the Mjx drone's stays off
        try (standin.DroneStandIn drone = System.getProperty("xdrone.lgc.sd") != null ? null : new standin.DroneStandIn(new File("target/drone-media")).start();
             standin.AccountStandIn accounts = new standin.AccountStandIn(new File("target/account-mail")).start()) {
            run();
        }
    }

    private void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.xdrone.app");
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity current = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = current.getWindow().getDecorView();
        System.out.println("Screen: " + current.getClass().getName());
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
