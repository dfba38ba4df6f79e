package com.ralbetix.gamelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.ralbetix.gamelauncher.activity.BaseAdActivity;
import com.ralbetix.gamelauncher.activity.ManageHiddenAppActivity;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;
import io.paperdb.Paper;

/**
 * The base of the app's tests, and the host's part that Android and the app's servers would play:
 * the catalogue server on this machine and the Firestore data file, named to the app through its
 * settings (system properties), and the sticky battery broadcast that a device always holds.
 */
public abstract class AppHost {
    @BeforeClass
    public static synchronized void startServices() throws Exception {
        if (System.getProperty("catalogue.address") == null) {
            System.setProperty("catalogue.address", CatalogueServer.start(new File("stubs/data")));
        }
        System.setProperty("firestore.data", new File("stubs/data/firestore.json").getAbsolutePath());
    }

    /**
     * Paper and the app's static fields outlive a test in the sandbox, and catalogue answers that an
     * earlier test's home screen awaits may still land: let them land, then start clean.
     */
    @Before
    public void resetApp() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
        Paper.book().destroy();
        NewHomeActivity.showAdOnResume = true;
        ManageHiddenAppActivity.isVisible = false;
        BaseAdActivity.setAdsEnabled(false);
        AppMain.getInstance().setHiddenPackages(null);
    }

    public static void startDevice(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    /** Installs an app with a launcher activity (PACKAGE.Main) and, if given, one meta-data key and value. */
    public static void install(String packageName, String label, int flags, String... metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        if (metaData.length > 0) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString(metaData[0], metaData[1]);
        }
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            packageManager.addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the home screen from the launcher intent, as a user who has finished the welcome. */
    public static ActivityController<NewHomeActivity> launchHome() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        startDevice(app);
        new GameLauncherPrefs(app).setFirstTimeLaunch(false);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class, launcher).setup();
        idle();
        return home;
    }

    /** Runs the main looper until the condition holds, letting background threads (Volley) answer. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
