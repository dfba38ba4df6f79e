/*
 * Checks the Booster tab's device figures and their one-second refresh, the Boost screen, the
 * settings switches with the Do Not Disturb permission path, change home behind the passcode lock,
 * the about sheet and drawer links, and DeviceInfoUtils' formatting rules. Each test starts after
 * AppHost's reset and its 80% battery broadcast. Before each test, memory is set to 4 GB total
 * with 1.5 GB free; tests change it mid-run to watch the figures move. started() pops recorded
 * activity starts in order, so tests clear the queue after launching home and then read only what
 * their own clicks started.
 */
package com.ralbetix.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ralbetix.gamelauncher.activity.BoosterActivity;
import com.ralbetix.gamelauncher.activity.FakeLauncherActivity;
import com.ralbetix.gamelauncher.activity.ManageHiddenAppActivity;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.activity.PrivacyActivity;
import com.ralbetix.gamelauncher.activity.SettingActivity;
import com.ralbetix.gamelauncher.util.DeviceInfoUtils;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Jobs 5, 6, 17, 22 and 23: the Booster tab, Boost, settings, change home, the about sheet and drawer. */
@RunWith(RobolectricTestRunner.class)
public class BoosterSettingsTest extends AppHost {
    /**
     * A binary gigabyte, 1,073,741,824 bytes. Dividing 3 * GB by 2 gives exactly 1.5 GB with no
     * rounding.
     */
    private static final long GB = 1024L * 1024 * 1024;
    private final AppMain app = (AppMain) RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void device() {
        // 4 GB total and 1.5 GB free means 2.5 GB used, 62.5%, which the tab shows as "62%".
        setMemory(4 * GB, 3 * GB / 2);
    }

    private void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        // From here on getMemoryInfo returns these figures, so a later call changes what the app's
        // next refresh reads.
        shadowOf(activityManager).setMemoryInfo(memory);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Removes and returns the oldest activity start not yet read, or null when there is none; this
     * null is what assertNull checks.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Unlike AppHost.install, adds no label or launcher activity, only the package and its flags,
     * such as FLAG_SYSTEM.
     */
    private static void installApp(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void boosterTabShowsTheDeviceAndRefreshesEverySecond() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // Read as major 3 and minor 2, which the tab shows as "v3.2".
        gl.reqGlEsVersion = 0x30002;
        shadowOf(activityManager).setDeviceConfigurationInfo(gl);
        NewHomeActivity home = AppHost.launchHome().get();
        ViewPager tabs = home.findViewById(R.id.viewpager);
        // Selecting page 0 and then idling lets the Booster page lay out and fill its fields
        // before they are read.
        tabs.setCurrentItem(0);
        AppHost.idle();
        assertEquals(Build.MODEL, text(home, R.id.textViewDeviceModel));
        assertEquals(Build.VERSION.RELEASE, text(home, R.id.textViewVersion));
        // The free, used and total values follow from the @Before memory: 1.5 GB, 4 - 1.5 = 2.5
        // GB, and 4 GB.
        assertEquals("1.5 GB", text(home, R.id.textViewFreeRam));
        assertEquals("2.5 GB", text(home, R.id.textViewRamUsage));
        assertEquals("4 GB", text(home, R.id.textViewTotalRam));
        assertEquals(DeviceInfoUtils.getCpuModel(), text(home, R.id.textViewCPUModel));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text(home, R.id.textViewCPUCores));
        // Robolectric's default screen is 320 x 470 px at 160 dpi; the code reads height x width.
        assertEquals("470 x 320 px", text(home, R.id.textViewResolution));
        assertEquals("v3.2", text(home, R.id.textViewOpenGLVersion));
        assertEquals("160dpi", text(home, R.id.textViewDensity));
        // Level, health, temperature and technology come from AppHost.startDevice. Level 80 of
        // scale 100 gives 80%, and a temperature of 300 tenths of a degree gives 30℃.
        assertEquals("80%", text(home, R.id.textViewBatteryLevel));
        assertEquals("GOOD", text(home, R.id.textViewBatteryHealth));
        assertEquals("30℃", text(home, R.id.textViewBatteryTemperature));
        assertEquals("Li-ion", text(home, R.id.textViewBatteryTechnology));
        assertEquals("62%", text(home, R.id.textViewPercent));
        assertEquals("DEVICE 30℃", text(home, R.id.textViewTemperature));

        // With 1 GB free of 4 GB, 3 GB is used; after one second of looper time the percent shows
        // 75%, so a refresh runs within each second.
        setMemory(4 * GB, GB);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("75%", text(home, R.id.textViewPercent));
        // after Booster -> Apps -> Booster, the refresh goes on
        tabs.setCurrentItem(1);
        // Leaving the page and coming back must keep the refresh going: 2 GB free of 4 then reads
        // 50%.
        tabs.setCurrentItem(0);
        setMemory(4 * GB, 2 * GB);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("50%", text(home, R.id.textViewPercent));

        // Each info icon opens a dialog showing its own string resource, and OK closes that
        // dialog.
        home.findViewById(R.id.imageViewInfoBoost).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.info_boost), text(info, R.id.textViewInfo));
        info.findViewById(R.id.buttonOk).performClick();
        assertFalse(info.isShowing());
        home.findViewById(R.id.imageViewInfoHome).performClick();
        assertEquals(home.getString(R.string.info_change_home), text(ShadowDialog.getLatestDialog(), R.id.textViewInfo));
    }

    @Test
    public void boostKillsOnlyInstalledNonSystemAppsAndShowsTheMemory() {
        NewHomeActivity home = AppHost.launchHome().get();
        installApp("com.android.systemtool", ApplicationInfo.FLAG_SYSTEM);
        // Boost opens BoosterActivity rather than acting in place, so the test builds that
        // activity from the recorded intent.
        home.findViewById(R.id.layoutBoost).performClick();
        Intent boost = started();
        assertEquals(BoosterActivity.class.getName(), boost.getComponent().getClassName());
        BoosterActivity booster = Robolectric.buildActivity(BoosterActivity.class, boost).setup().get();
        // Neither the system app nor the launcher itself is touched.
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        // Memory is the same before and after, so the freed amount is 0 bytes and the free memory
        // is still 1.5 GB.
        assertEquals("Memory freed: 0 Bytes", text(booster, R.id.textViewFreed));
        assertEquals("Free memory now: 1.5 GB", text(booster, R.id.textViewAvailable));

        installApp("com.example.racer", 0);
        // Setting up the same intent again, now that an ordinary app is installed, shows that only
        // non-system packages are killed.
        Robolectric.buildActivity(BoosterActivity.class, boost).setup();
        assertEquals("com.example.racer", shadowOf(activityManager).getBackgroundPackage());
    }

    @Test
    public void settingsStoreEachSwitchAndShowItAgain() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        GameLauncherPrefs prefs = new GameLauncherPrefs(app);
        // Expects the version label resource followed by a space and "7.0".
        assertEquals(settings.getString(R.string.app_version) + " 7.0", text(settings, R.id.appVersion));
        settings.findViewById(R.id.switchBoredButton).performClick();
        settings.findViewById(R.id.switchHideRecent).performClick();
        settings.findViewById(R.id.switchHideApp).performClick();
        assertTrue(prefs.isBoredButton());
        assertTrue(prefs.isHideFromRecent());
        assertFalse(prefs.isHideApp());

        // Do not disturb without policy access: the policy dialog sends the user to the system page.
        settings.findViewById(R.id.switchDND).performClick();
        // Without notification policy access, the first tap leaves the preference off and shows a
        // dialog instead.
        assertFalse(prefs.isDnd());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().getAction());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // This lifecycle chain is the path of returning from the system page; on resume, with
        // access now granted, the preference turns on.
        controller.pause().stop().restart().start().resume();
        assertTrue(prefs.isDnd());
        // Turned off later, it stays off over the next return to the screen.
        settings.findViewById(R.id.switchDND).performClick();
        // Once access is granted, returning must not turn back on a switch the user just turned
        // off.
        controller.pause().stop().restart().start().resume();
        assertFalse(prefs.isDnd());
        // Turned on again so the fresh screen built below shows Do Not Disturb checked.
        settings.findViewById(R.id.switchDND).performClick();

        settings.findViewById(R.id.imageViewManageHiddenApp).performClick();
        assertEquals(ManageHiddenAppActivity.class.getName(), started().getComponent().getClassName());

        // A new SettingActivity reads the stored preferences, so its switches prove each value was
        // saved and not just shown.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] checked = {R.id.switchBoredButton, R.id.switchHideRecent, R.id.switchDND};
        for (int id : checked) {
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        }
        assertFalse(((Switch) again.findViewById(R.id.switchHideApp)).isChecked());
    }

    @Test
    public void changeHomeAsksForTheLockThenOpensTheHomeChooser() {
        // Lock and passcode are on with code 1357, so change home must ask for the code first.
        GameLauncherPrefs prefs = new GameLauncherPrefs(app);
        prefs.setLockEnable(true);
        prefs.setUsePassCode(true);
        prefs.setPassCode("1357");
        PackageManager pm = app.getPackageManager();
        ComponentName fake = new ComponentName(app, FakeLauncherActivity.class);
        // The fake launcher starts disabled so the chooser check can show that change home enables
        // it again.
        pm.setComponentEnabledSetting(fake, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        NewHomeActivity home = AppHost.launchHome().get();
        // Drops the starts made while launching home, so started() returns only what the clicks
        // below start.
        shadowOf(app).clearNextStartedActivities();

        home.findViewById(R.id.layoutChangeHomeApp).performClick();
        View pad = home.findViewById(R.id.layoutPasscode);
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertNull(started());
        for (String digit : new String[]{"1", "3", "5", "7"}) {
            ArrayList<View> keys = new ArrayList<>();
            // Finds each key by its content description; get(0) taps the first match for that
            // digit.
            pad.findViewsWithText(keys, digit, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            keys.get(0).performClick();
        }
        assertHomeChooser(pm, fake);
        assertTrue(NewHomeActivity.exiting);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Disabled again so the second check proves that reset home re-enables it itself.
        pm.setComponentEnabledSetting(fake, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        settings.findViewById(R.id.textViewResetHome).performClick();
        assertHomeChooser(pm, fake);
    }

    /**
     * A home chooser is an ACTION_MAIN intent with CATEGORY_HOME and FLAG_ACTIVITY_NEW_TASK, and
     * the fake launcher must be back in its default state.
     */
    private void assertHomeChooser(PackageManager pm, ComponentName fake) {
        Intent chooser = started();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(fake));
    }

    @Test
    public void aboutSheetAndDrawerOpenTheirPages() {
        NewHomeActivity home = AppHost.launchHome().get();
        shadowOf(app).clearNextStartedActivities();
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        assertEquals(store, aboutItem(home, R.id.textViewRateUs).getDataString());
        assertEquals(PrivacyActivity.class.getName(), aboutItem(home, R.id.textViewPrivacy).getComponent().getClassName());
        Intent share = aboutItem(home, R.id.textViewShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        // The rating prompt stays hidden until feedback is tapped. Feedback starts no activity; it
        // shows the prompt instead.
        assertEquals(View.GONE, home.findViewById(R.id.prompt_view).getVisibility());
        assertNull(aboutItem(home, R.id.textViewFeedback));
        ViewGroup prompt = home.findViewById(R.id.prompt_view);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertTrue(((TextView) prompt.getChildAt(0)).getText().toString().startsWith("Do you enjoy"));
        // The prompt's second child opens the store page and hides the prompt.
        prompt.getChildAt(1).performClick();
        assertEquals(store, started().getDataString());
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(aboutItem(home, R.id.textViewMoreApp).getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        home.findViewById(R.id.layoutButtonShare).performClick();
        assertEquals(Intent.ACTION_SEND, started().getAction());
        home.findViewById(R.id.layoutGuide).performClick();
        assertEquals(home.getString(R.string.youtube_guide_url), started().getDataString());
    }

    /** Opens the about sheet from the menu, taps one of its rows and returns what that started. */
    private Intent aboutItem(NewHomeActivity home, int row) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Calls the menu handler directly with the toolbar's item rather than clicking the menu.
        home.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_about_us));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(row).performClick();
        assertFalse(sheet.isShowing());
        return started();
    }

    @Test
    public void deviceFiguresFollowTheirRules() {
        // 1024 bytes stays in bytes and so does a whole GB in MB, so a larger unit is used only
        // above 1024 of the smaller one; 1536 gives 1.5 KB, and 1280 GB gives 1.25 TB.
        assertEquals("1024 Bytes", DeviceInfoUtils.formatBytes(1024));
        assertEquals("1.5 KB", DeviceInfoUtils.formatBytes(1536));
        assertEquals("1024 MB", DeviceInfoUtils.formatBytes(GB));
        assertEquals("1.25 TB", DeviceInfoUtils.formatBytes(1280 * GB));
        setMemory(8 * GB, 2 * GB);
        // 8 GB total with 2 GB free means 6 GB used, which is 75%.
        assertEquals(75, DeviceInfoUtils.getUsedMemoryPercent(app));
        // The string keys are the values of the BatteryManager constants: level 45 of scale 50
        // gives 90%, health 3 is overheat, and 253 tenths gives 25.3℃.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50).putExtra("health", 3).putExtra("temperature", 253));
        assertEquals("90%", DeviceInfoUtils.getBatteryLevel(app));
        assertEquals("OVERHEAT", DeviceInfoUtils.getBatteryHealth(app));
        assertEquals("25.3℃", DeviceInfoUtils.getBatteryTemperature(app));
        // A sticky broadcast replaces the earlier one; health 6 maps to "UNKNOWN".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("health", 6));
        assertEquals("UNKNOWN", DeviceInfoUtils.getBatteryHealth(app));
    }
}
