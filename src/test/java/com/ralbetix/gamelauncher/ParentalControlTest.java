/*
 * Robolectric tests for parental control. A boot broadcast starts ParentalControlService. The
 * service sorts each app coming to the front, read from usage events, into allowed apps or others.
 * The tests also cover the rules ForegroundMonitor uses to match a package or an activity name.
 * Events are fed through the usage-stats shadow, and each is followed by an idle so the monitor's
 * poll runs. The service's static checking and foregroundPackage fields outlive a test, so reset()
 * clears them before and after each one.
 */
package com.ralbetix.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.service.ParentalControlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import monitor.ForegroundMonitor;
import store.FavoriteStore;

/**
 * Job 27: parental control, started at boot, watching the app in front through the usage events.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        ParentalControlService.checking = false;
        ParentalControlService.foregroundPackage = "";
    }

    /** The usage event of an activity coming to the front (MOVE_TO_FOREGROUND, i.e. ACTIVITY_RESUMED), then one poll's time. */
    private void event(String packageName, String activity, int type) throws InterruptedException {
        // The short sleep gives each event a later currentTimeMillis stamp than the one before.
        Thread.sleep(2);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(activity).setTimeStamp(System.currentTimeMillis()).setEventType(type).build());
        AppHost.idle();
    }

    private void front(String packageName, String activity) throws InterruptedException {
        event(packageName, activity, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** The service's two listeners leave the same trace (the package in front), so each is wrapped to record its calls. */
    private static void record(ParentalControlService service, String listener, List<String> calls) {
        // Replaces the named listener field with a wrapper that records the package and then
        // delegates, so the service still behaves as before. The test wraps both after create()
        // and before startCommand(), before any event is delivered.
        ForegroundMonitor.Listener real = ReflectionHelpers.getField(service, listener);
        ReflectionHelpers.setField(service, listener, (ForegroundMonitor.Listener) (packageName, activity) -> {
            calls.add(packageName);
            real.onForeground(packageName, activity);
        });
    }

    @Test
    public void bootStartsTheServiceWhichTellsAllowedAppsFromOthersUntilStopped() throws Exception {
        // An installed package added to the favourites is expected to count as allowed.
        PackageInfo favourite = new PackageInfo();
        favourite.packageName = "com.example.favourite";
        favourite.applicationInfo = new ApplicationInfo();
        favourite.applicationInfo.packageName = favourite.packageName;
        shadowOf(app.getPackageManager()).installPackage(favourite);
        new FavoriteStore(app).addFavorite(favourite.packageName);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // A browser that handles http VIEW intents is expected to count as allowed too.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        // The boot broadcast makes the receiver start the service. The test builds the service
        // from that very intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ParentalControlService.class.getName(), start.getComponent().getClassName());
        ServiceController<ParentalControlService> service = Robolectric.buildService(ParentalControlService.class, start).create();
        List<String> allowed = new ArrayList<>();
        List<String> others = new ArrayList<>();
        record(service.get(), "foregroundTracker", allowed);
        record(service.get(), "otherAppListener", others);
        // startCommand starts the checking, which sets the static checking flag.
        service.startCommand(0, 1);
        assertTrue(ParentalControlService.checking);

        front(favourite.packageName, "com.example.favourite.Game");
        front("com.example.browser", "com.example.browser.Main");
        front(app.getPackageName(), NewHomeActivity.class.getName());
        front("com.android.vending", "com.android.vending.AssetBrowserActivity");
        front("android", ParentalControlService.resolverActivity);
        front("com.example.other", "com.example.other.Main");
        // Five fronts are allowed: the favourite, the browser, this app, the store app and the
        // system resolver activity. Only the unknown app reaches the other listener and becomes
        // foregroundPackage.
        assertEquals(Arrays.asList(favourite.packageName, "com.example.browser", app.getPackageName(), "com.android.vending", "android"), allowed);
        assertEquals(Arrays.asList("com.example.other"), others);
        assertEquals("com.example.other", ParentalControlService.foregroundPackage);

        // The stop extra makes the service stop itself and clear checking. A later front reaches
        // no listener, so allowed keeps its five entries.
        service.withIntent(new Intent(app, ParentalControlService.class).putExtra("stop", true)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(ParentalControlService.checking);
        front(favourite.packageName, "com.example.favourite.Game");
        assertEquals(5, allowed.size());
    }

    @Test
    public void monitorMatchesThePackageFirstThenTheActivityNameAndReportsOnlyChanges() throws Exception {
        List<String> calls = new ArrayList<>();
        // The foreground listener receives changes that no added key matches.
        ForegroundMonitor monitor = new ForegroundMonitor().setForegroundListener((packageName, activity) -> calls.add("other " + packageName));
        monitor.addPackage("com.example.game", (packageName, activity) -> calls.add("package " + activity));
        monitor.addPackage("com.example.game.Picker", (packageName, activity) -> calls.add("activity " + packageName));
        // Monitoring polls at the given interval until stop().
        monitor.setInterval(10).start(app);
        // The package is matched first, so the game package's listener gets the Picker activity
        // even though Picker also has its own key.
        front("com.example.game", "com.example.game.Picker");
        // The package android has no key, so the activity name Picker matches and that listener
        // receives android.
        front("android", "com.example.game.Picker");
        // The same front again is no change and is not reported.
        front("android", "com.example.game.Picker");
        // A background event is not a front change and reports nothing.
        event("com.example.game", "com.example.game.Main", UsageEvents.Event.MOVE_TO_BACKGROUND);
        front("com.example.mail", "com.example.mail.Inbox");
        monitor.stop();
        // After stop(), no listener is called.
        front("com.example.game", "com.example.game.Main");
        assertEquals(Arrays.asList("package com.example.game.Picker", "activity android", "other com.example.mail"), calls);
    }
}
