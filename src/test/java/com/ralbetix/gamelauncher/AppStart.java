/*
 * Runs one launch of the app under Robolectric and prints what ends up on screen instead of
 * asserting anything. It first sets the host properties, then prepares the device: the battery
 * broadcast, three installed apps and fixed memory figures. The welcome can be skipped through a
 * system property. It then builds NewHomeActivity from the launcher intent and pumps the main
 * looper. If the home finished and started another activity, that activity is built as the front
 * one. Finally it lists the front window's visible texts and tries to render the window to a PNG.
 */
package com.ralbetix.gamelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its host: starts the stand-in servers, launches
 * NewHomeActivity from the launcher intent and prints the screen in front. It asserts nothing, so
 * it runs only when named: mvn -B test -Dtest=AppStart [-Dstart.returning=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void host() throws Exception {
        // The catalogue and Firestore properties must be set before any activity reads them, so
        // this runs once before the test.
        AppHost.startServices();
    }

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        AppHost.startDevice(app);
        startPhone(app);
        // Boolean.getBoolean is true only when the property's text is "true" in any case;
        // otherwise the first-launch flag keeps its stored value, and the welcome flow may take
        // over.
        if (Boolean.getBoolean("start.returning")) {
            new GameLauncherPrefs(app).setFirstTimeLaunch(false);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create runs here, so a home that finishes during onCreate to hand off to another
        // screen is not driven through the rest of its lifecycle.
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class, launcher).create();
        if (!home.get().isFinishing()) home.start().postCreate(null).resume().visible();
        Activity front = home.get();
        // Gives 20 rounds of 500 ms of looper time, 10 s in all, with short real sleeps between
        // them so background threads can post their answers.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
        // Takes the oldest activity start Robolectric recorded, or null if nothing was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (front.isFinishing() && next != null) {
            // The started intent names its class only as a string, so the class is loaded by name
            // and checked to be an Activity before it is built.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("In front: " + front.getClass().getName());
        printTexts(front.getWindow().getDecorView(), "  ");
        View root = front.getWindow().getDecorView();
        try {
            // createBitmap rejects a width or height of zero, which a window that was never laid
            // out reports, so each side is at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getPath());
        } catch (Throwable e) {
            System.out.println("No screen PNG: Robolectric's native graphics do not run here (" + e + ")");
        }
    }

    /** A phone's own apps, one of them a game as its meta-data tells, and its memory figures. */
    private static void startPhone(AppMain app) {
        AppHost.install("com.example.mail", "Mail", 0);
        AppHost.install("com.example.camera", "Camera", 0);
        // Only this app carries meta-data (key "engine"), which is what marks it as a game.
        AppHost.install("com.example.streetracer", "Street Racer", 0, "engine", "unity");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total with 3/8 of it free gives 1.5 GiB available and 2.5 GiB in use.
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        memory.availMem = memory.totalMem * 3 / 8;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static void printTexts(View view, String indent) {
        // Returning on a view that is not visible skips its whole subtree, so texts inside a
        // hidden parent are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The same indent is passed down, so the output is a flat list rather than an
                // indented tree.
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
