/*
 * Robolectric tests of the launcher's ads. They cover the interstitial on returning to the home
 * screen, the app-open ad on coming to the foreground, the banner and native ad row in the game
 * grids, the rewarded ad behind the toolbar's show-ad item, and the in-house ad list refresh. Each
 * test drives NewHomeActivity through AppHost helpers and reads private state of BaseAdActivity
 * and InHouseAdManager by reflection. Private helpers build fake installed packages, blank
 * InstantApp lists and in-house ads, and replay the home screen's lifecycle.
 */
package com.ralbetix.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.ralbetix.gamelauncher.activity.BaseAdActivity;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.model.InHouseAd;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;
import com.ralbetix.gamelauncher.util.InHouseAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapter.AppAdapter;
import io.paperdb.Paper;

/** Jobs 24 and 26: the ads through the ad stand-in, the native ad position, and the in-house ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppHost {
    private AppMain app;

    @Before
    public void resetState() {
        app = (AppMain) RuntimeEnvironment.getApplication();
    }

    @Test
    public void interstitialShowsOnReturningHomeButNotAfterTheHomeKey() throws Exception {
        ActivityController<NewHomeActivity> controller = AppHost.launchHome();
        NewHomeActivity home = controller.get();
        // The private interstitialAd field is read by reflection; null here means none is held
        // yet.
        assertNull(interstitial(home));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();

        // After switching to tab 3, leaving for another screen and coming back must leave an
        // interstitial held.
        returnHome(controller);
        assertNotNull(interstitial(home));

        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey when the home key is
        // pressed, and the test sends that broadcast itself.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.idle();
        returnHome(controller);
        assertNotNull(interstitial(home));
        // Back on the home screen, the home-key flag in GameLauncherPrefs must read false again.
        assertFalse(new GameLauncherPrefs(app).isHomeButtonClicked());

        returnHome(controller);
        assertNull(interstitial(home));
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesToTheForeground() throws Exception {
        // Must run before launch so the launch counts as the first start of the process.
        freshProcessLifecycle();
        ActivityController<NewHomeActivity> controller = AppHost.launchHome();
        controller.pause().stop();
        // ProcessLifecycleOwner moves to CREATED only after a short delay following the last stop,
        // so the looper is advanced one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // Ads are switched off so the assertion below shows that returning to the foreground
        // turned them on again.
        BaseAdActivity.setAdsEnabled(false);

        controller.restart().start();
        AppHost.idle();
        assertTrue(BaseAdActivity.isAdsEnabled());
    }

    @Test
    public void bannerOnTheBoosterTabAndNativeAdRowAfterTwoRowsOfApps() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten fake packages, each carrying engine metadata, for the installed apps tab to
            // list.
            install("com.example.game" + i);
        }
        NewHomeActivity home = AppHost.launchHome().get();
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds page 0.
        View booster = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
        assertEquals(View.VISIBLE, booster.findViewById(R.id.adView).getVisibility());

        assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null));
        RecyclerView apps = GameCatalogueTest.tab(home, 1);
        // Ten apps plus one ad row.
        assertEquals(11, apps.getAdapter().getItemCount());
        // With four columns, two full rows hold apps 0 to 7, so the ad sits at 8 and takes all 4
        // spans.
        assertEquals(8, ((AppAdapter) apps.getAdapter()).getAdIndex());
        assertTrue(GameCatalogueTest.row(apps, 8) instanceof NativeAdView);
        assertEquals(4, ((GridLayoutManager) apps.getLayoutManager()).getSpanSizeLookup().getSpanSize(8));
        TextView afterAd = GameCatalogueTest.row(apps, 9).findViewById(R.id.textViewName);
        // The cell after the ad holds the ninth installed app, index 8, so no app is lost to the
        // ad.
        assertEquals(((InstantApp) home.listInstalledApps().get(8)).getName(), afterAd.getText().toString());
        // The game tabs' lists arrive after the ad, which still goes at the end of the first row (one game).
        RecyclerView action = GameCatalogueTest.row(GameCatalogueTest.tab(home, 2), 0).findViewById(R.id.recyclerViewApps);
        // A game tab row with one game places the ad at index 1, right after it.
        assertEquals(1, ((AppAdapter) action.getAdapter()).getAdIndex());
    }

    @Test
    public void showAdMenuPlaysTheLoadedRewardedAdOrWaitsInTheLoadingDialog() throws Exception {
        NewHomeActivity home = AppHost.launchHome().get();
        assertTrue(AppHost.waitFor(home::hasRewardedAd));
        View showAd = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_show_ad).getActionView();

        // With an ad loaded, a tap plays it at once, using it up and leaving ads enabled.
        showAd.performClick();
        AppHost.idle();
        assertFalse(home.hasRewardedAd());
        assertTrue(BaseAdActivity.isAdsEnabled());

        BaseAdActivity.setAdsEnabled(false);
        // With no ad loaded, a tap opens a loading dialog. Idling loads an ad, and five more
        // seconds of looper time must close the dialog and use the ad up.
        showAd.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(GameCatalogueTest.texts(loading.getWindow().getDecorView()).contains("Loading the ad"));
        AppHost.idle();
        assertTrue(home.hasRewardedAd());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(loading.isShowing());
        assertFalse(home.hasRewardedAd());
        assertTrue(BaseAdActivity.isAdsEnabled());
    }

    @Test
    public void nativeAdGoesAfterTwoRowsOfTheGridsColumnsOrAtTheEnd() {
        NewHomeActivity home = AppHost.launchHome().get();
        // 9 apps in 4 columns fill rows of 4, 4 and 1; the two full rows end before index 8.
        assertEquals(8, adIndex(home, 9, true));    // Apps grid, 4 columns: 3 rows (the last one partly filled)
        // 10 apps in 7 columns make rows of 7 and 3; only one row is full, so the ad goes at the
        // end, index 10.
        assertEquals(10, adIndex(home, 10, false)); // a row of the game tabs, 7 columns: 2 rows -> the end
        // 15 apps make rows of 7, 7 and 1, so the ad follows the second row at 14.
        assertEquals(14, adIndex(home, 15, false)); // 3 rows -> after two rows
        // Ten apps with a third argument of 7 and an ad must report 7 items in all.
        AppAdapter capped = new AppAdapter(home, apps(10), 7);
        capped.setNativeAd(new NativeAd(), false);
        assertEquals(7, capped.getItemCount());
    }

    @Test
    public void inHouseAdsAreRefreshedAndSortedOnlyWhenTheServerHasNewerData() throws Exception {
        AppHost.idle();
        SharedPreferences adPrefs = app.getSharedPreferences("game_launcher_in_house_ad_provider", 0);
        // The last fetch is dated yesterday, and ad01 already has 2 impressions, which the
        // refreshed list must keep.
        adPrefs.edit().clear().putString("check_for_update_date", GameCatalogueTest.day(-1))
                .putInt("in_house_ad_imp_count_ad01", 2).commit();
        // A stored list holding only ad00, so a refresh shows up as a different list.
        Paper.book().write("in_house_ad_list", inHouseAds("ad00"));

        // AppInfo/InHouseAdInfo's date (01-01-2024) is newer than the last fetch: the list comes from "InHouseAds".
        InHouseAdManager.getInstance().setup(app);
        AppHost.idle();
        // The in-memory list is sorted with ad02 (0 impressions) before ad01 (2), while the stored
        // list keeps three entries.
        assertEquals("[ad02/0, ad01/2]", inHouseAds());
        assertEquals(3, Paper.book().<List<InHouseAd>>read("in_house_ad_list").size());
        assertEquals(GameCatalogueTest.day(0), adPrefs.getString("check_for_update_date", null));

        // Not newer than the last fetch (today): the stored list is only sorted; an ad shown 3 times leaves it.
        adPrefs.edit().putString("check_for_update_date", GameCatalogueTest.day(-1)).putInt("in_house_ad_imp_count_ad02", 3).commit();
        Paper.book().write("in_house_ad_list", inHouseAds("ad00", "ad02"));
        InHouseAdManager.getInstance().setup(app);
        AppHost.idle();
        // Of the stored ad00 and ad02, only ad00 with 0 impressions remains.
        assertEquals("[ad00/0]", inHouseAds());
    }

    /** Leaves the home screen for another screen of the app and comes back. */
    private static void returnHome(ActivityController<NewHomeActivity> controller) {
        // Pause, stop, restart, start and resume replay leaving for another activity and coming
        // back; idling then lets posted work run.
        controller.pause().stop().restart().start().resume();
        AppHost.idle();
    }

    private static Object interstitial(NewHomeActivity home) throws Exception {
        // BaseAdActivity declares the field, so it is looked up there and read on the home
        // instance.
        Field field = BaseAdActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return field.get(home);
    }

    /** ProcessLifecycleOwner as a new process has it (its counts outlive the tests of one sandbox). */
    private static void freshProcessLifecycle() throws Exception {
        Object owner = ProcessLifecycleOwner.get();
        for (String[] value : new String[][]{{"mStartedCounter", "0"}, {"mResumedCounter", "0"}, {"mPauseSent", "true"}, {"mStopSent", "true"}}) {
            Field field = owner.getClass().getDeclaredField(value[0]);
            field.setAccessible(true);
            // int fields get 0 and boolean ones true, the same values the second column names.
            field.set(owner, field.getType() == int.class ? (Object) 0 : (Object) true);
        }
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("engine", "unity");
        // The shadow package manager makes the package visible to the app's package queries.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static int adIndex(NewHomeActivity home, int count, boolean homeMode) {
        AppAdapter adapter = new AppAdapter(home, apps(count), 0);
        adapter.setHomeMode(homeMode);
        adapter.setNativeAd(new NativeAd(), false);
        assertEquals(count + 1, adapter.getItemCount());
        // View type 1 must be the ad row at the reported index.
        assertEquals(1, adapter.getItemViewType(adapter.getAdIndex()));
        return adapter.getAdIndex();
    }

    private static List<Object> apps(int count) {
        List<Object> apps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            apps.add(new InstantApp());
        }
        return apps;
    }

    private static ArrayList<InHouseAd> inHouseAds(String... ids) {
        ArrayList<InHouseAd> ads = new ArrayList<>();
        for (String id : ids) {
            InHouseAd ad = new InHouseAd();
            ad.setInHouseAdId(id);
            ad.setActive(true);
            ads.add(ad);
        }
        return ads;
    }

    private static String inHouseAds() throws Exception {
        Field field = InHouseAdManager.class.getDeclaredField("adList");
        field.setAccessible(true);
        List<String> ads = new ArrayList<>();
        for (Object ad : (List<?>) field.get(InHouseAdManager.getInstance())) {
            // Formats each ad as id/impressions, giving for example [ad02/0, ad01/2].
            ads.add(((InHouseAd) ad).getInHouseAdId() + "/" + ((InHouseAd) ad).getImpCount());
        }
        return ads.toString();
    }
}
