/*
 * Drives the launcher's first-run and home screens under Robolectric, checking views, started
 * intents and stored state. Each test builds its activities directly with
 * Robolectric.buildActivity. It follows navigation by popping the application's started-activity
 * queue through nextStarted, which checks the target class before the next screen is built from
 * that intent. Hidden-app choices are seeded and read through Paper's default book under the key
 * appEnablePair, so the hidden-apps screen and the home Apps tab are checked against the same
 * list. List contents are read only after cells or appsTab idle the main looper and poll until the
 * expected rows are attached.
 */
package com.ralbetix.gamelauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralbetix.gamelauncher.AppHost;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringJoiner;

import io.paperdb.Paper;
import ui.fragments.InstalledAppFragment;

/** Jobs 1 to 4: the first launch's welcome flow, the privacy policy, hidden apps and the Apps tab. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAndHomeTest extends AppHost {
    /**
     * Robolectric's application for the current test; shadowOf(app) keeps the queue of activities
     * started through it, which nextStarted drains one intent at a time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchGoesThroughWelcomeAndHiddenAppsToHome() {
        // Runs the androidx.lifecycle initializer provider by hand, as its manifest provider would
        // on a real app start, before any activity is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppHost.startDevice(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // On first launch the home activity must finish at once, and the next started intent must
        // be the welcome screen.
        assertTrue(Robolectric.buildActivity(NewHomeActivity.class, launcher).setup().get().isFinishing());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, nextStarted(WelcomeActivity.class)).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button skip = welcome.findViewById(R.id.btn_skip), next = welcome.findViewById(R.id.btn_next);
        // Six pages and six dots, so page indexes run 0 to 5 and 5 is the last page.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals("Next", next.getText().toString());
        // Next starts disabled, and the later steps show it stays so on the last page until the
        // policy checkbox is ticked.
        assertFalse(next.isEnabled());

        pager.setCurrentItem(5);
        // Idling the main looper runs anything the page change posted before the buttons are
        // checked.
        AppHost.idle();
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        assertFalse(next.isEnabled());
        // Opening the policy starts PrivacyActivity but must leave the welcome screen running.
        welcome.findViewById(R.id.textViewPolicy).performClick();
        nextStarted(PrivacyActivity.class);
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.checkboxPolicy).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        assertTrue(welcome.isFinishing());
        // Finishing the flow with Start clears the first-launch flag in GameLauncherPrefs.
        assertFalse(new GameLauncherPrefs(app).isFirstTimeLaunch());

        // From the welcome flow the hidden-apps screen gets fromWelcomeScreen=true, and backing
        // out of it must start a home activity that stays open.
        Intent hiddenApps = nextStarted(ManageHiddenAppActivity.class);
        assertTrue(hiddenApps.getBooleanExtra("fromWelcomeScreen", false));
        ManageHiddenAppActivity screen = Robolectric.buildActivity(ManageHiddenAppActivity.class, hiddenApps).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, nextStarted(NewHomeActivity.class)).setup().get();
        assertFalse(home.isFinishing());
    }

    @Test
    public void welcomeNextTurnsPagesBeforeTheLastAndSkipEndsEarly() {
        // Built without an intent, so this test skips the launcher redirect.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button skip = welcome.findViewById(R.id.btn_skip), next = welcome.findViewById(R.id.btn_next);
        pager.setCurrentItem(5);
        AppHost.idle();
        // Tick then untick leaves the box clear and Next disabled; the third click ticks it again
        // for the rest of the test.
        welcome.findViewById(R.id.checkboxPolicy).performClick();
        welcome.findViewById(R.id.checkboxPolicy).performClick();
        assertFalse(next.isEnabled());
        welcome.findViewById(R.id.checkboxPolicy).performClick();
        // Back on page 2 the button reads Next again and Skip shows again.
        pager.setCurrentItem(2);
        AppHost.idle();
        assertEquals("Next", next.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        // The active dot takes its colour from array_dot_active at the page's own index, here 2.
        assertEquals(welcome.getResources().getIntArray(R.array.array_dot_active)[2], ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        // Before the last page Next only advances, from 2 to 3, without finishing.
        next.performClick();
        AppHost.idle();
        assertEquals(3, pager.getCurrentItem());
        assertFalse(welcome.isFinishing());
        // Skip ends the flow early from page 3 and also leads to the hidden-apps screen.
        skip.performClick();
        assertTrue(welcome.isFinishing());
        nextStarted(ManageHiddenAppActivity.class);
    }

    @Test
    public void privacyShowsThePolicyKeepsLinksOnItAndUpFinishes() throws Exception {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView web = privacy.findViewById(R.id.webView);
        String policy = "file:///android_asset/privacy_policy.html";
        // The policy is the bundled asset loaded by file URL; the asset is then read to check it
        // has content.
        assertEquals(policy, shadowOf(web).getLastLoadedUrl());
        try (InputStream page = privacy.getAssets().open("privacy_policy.html")) {
            assertTrue(new String(page.readAllBytes()).contains("Privacy"));
        }
        // True means the client handles the outside link itself, so the WebView does not load it
        // and the last loaded URL stays the policy.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/elsewhere"));
        assertEquals(policy, shadowOf(web).getLastLoadedUrl());
        // The toolbar's up button, android.R.id.home, closes the screen.
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void hiddenAppsAreToggledStoredOnBackAndLeaveTheAppsTab() throws Exception {
        install("com.example.notes", "Notes", 0);
        install("com.example.shooter", "Shooter", 0, "engine", "unity");
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        ManageHiddenAppActivity screen = Robolectric.buildActivity(ManageHiddenAppActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Only two cells for three installs: the FLAG_SYSTEM app is left out, and Shooter is
        // listed before Notes.
        assertEquals("Shooter Shown|Notes Shown", cells(list, 2));
        // A click flips one cell's state; cell 1 is Notes.
        list.getChildAt(1).performClick();
        assertEquals("Shooter Shown|Notes Hidden", cells(list, 2));
        // action_reset_all hides every app and action_select_all shows every app, whatever each
        // was before.
        select(screen, R.id.action_reset_all);
        assertEquals("Shooter Hidden|Notes Hidden", cells(list, 2));
        select(screen, R.id.action_select_all);
        assertEquals("Shooter Shown|Notes Shown", cells(list, 2));
        list.getChildAt(0).performClick();
        screen.onBackPressed();
        // Back stores the hidden package names as a list under appEnablePair, and the Apps tab
        // then shows only Notes.
        assertEquals(Collections.singletonList("com.example.shooter"), Paper.book().read("appEnablePair"));
        assertEquals("Notes", appsTab(AppHost.launchHome().get()));
    }

    @Test
    public void showingTheLastHiddenAppIsStoredOnBack() throws Exception {
        install("com.example.notes", "Notes", 0);
        Paper.book().write("appEnablePair", new ArrayList<>(Collections.singletonList("com.example.notes")));
        ManageHiddenAppActivity screen = Robolectric.buildActivity(ManageHiddenAppActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertEquals("Notes Hidden", cells(list, 1));
        // Unhiding the only hidden app leaves none hidden; a fresh screen reading Notes as Shown
        // proves that empty state was stored on back.
        list.getChildAt(0).performClick();
        screen.onBackPressed();
        ManageHiddenAppActivity again = Robolectric.buildActivity(ManageHiddenAppActivity.class).setup().get();
        assertEquals("Notes Shown", cells(again.findViewById(R.id.recyclerview), 1));
    }

    @Test
    public void homeOpensOnAppsWithGamesFirstAndLaunchesATappedApp() throws Exception {
        install("com.example.notes", "Notes", 0);
        install("com.example.shooter", "Shooter", 0, "engine", "unity");
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.secret", "Secret", 0);
        Paper.book().write("appEnablePair", new ArrayList<>(Collections.singletonList("com.example.secret")));
        NewHomeActivity home = AppHost.launchHome().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        StringJoiner titles = new StringJoiner("|");
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText());
        // Four tabs, with Apps at index 1 selected on open.
        assertEquals("Booster|Apps|Instant games|Mini games", titles.toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        // Shooter comes ahead of Notes; Settings (system) and Secret (hidden) are left out.
        assertEquals("Shooter|Notes", appsTab(home));

        while (shadowOf(app).getNextStartedActivity() != null) ;
        RecyclerView grid = appsGrid(home);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.textViewName);
            // The tap goes to the icon inside the Notes cell, not to the cell itself.
            if (name != null && name.getText().toString().equals("Notes")) grid.getChildAt(i).findViewById(R.id.imageViewIcon).performClick();
        }
        // Advances the main looper clock one second, so work posted with up to that delay runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void homeListLeavesOutSystemOwnAndPlayGamesAndTellsGamesByAnyMetadata() throws Exception {
        install("com.google.android.play.games", "Play Games", 0, "engine", "game");
        install("com.example.system", "System game", ApplicationInfo.FLAG_SYSTEM, "engine", "unity");
        install("com.example.browser", "Browser", 0, "engine", "webkit");
        install("com.example.cards", "Cards", 0, "com.google.android.gms.games.APP_ID", "12345");
        install("com.example.racer", "Racer", 0, "engine", "Unreal");
        install("com.example.secret", "Secret", 0);
        // Secret is marked hidden, but setHideApp(false) below means it must still be listed.
        Paper.book().write("appEnablePair", new ArrayList<>(Collections.singletonList("com.example.secret")));
        new GameLauncherPrefs(app).setHideApp(false);
        NewHomeActivity home = AppHost.launchHome().get();
        // listInstalledApps is null until home has built its list, so it is polled first.
        assertTrue(AppHost.waitFor(() -> home.listInstalledApps() != null));
        StringJoiner names = new StringJoiner("|");
        for (Object installed : home.listInstalledApps()) names.add(((com.ralbetix.gamelauncher.model.InstantApp) installed).getName());
        // Play Games and the system app are dropped despite their metadata; the three apps with
        // metadata come before Secret, which has none.
        assertEquals("Racer|Cards|Browser|Secret", names.toString());
    }

    /**
     * Fails unless the next started intent targets the given class; an empty queue gives null
     * here, which throws and also fails the test.
     */
    private Intent nextStarted(Class<?> activity) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Each cell of the hidden-apps grid as "label state", once the count cells show. */
    private static String cells(RecyclerView list, int count) throws InterruptedException {
        AppHost.idle();
        // Fails when waitFor reports false, that is, when the child count never equals count; on
        // the three-app setup cells(list, 2) gives "Shooter Shown|Notes Shown".
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == count));
        StringJoiner cells = new StringJoiner("|");
        for (int i = 0; i < count; i++) {
            View cell = list.getChildAt(i);
            cells.add(((TextView) cell.findViewById(R.id.textViewName)).getText() + " " + ((TextView) cell.findViewById(R.id.textViewState)).getText());
        }
        return cells.toString();
    }

    private static void select(ManageHiddenAppActivity screen, int id) {
        // Goes through onOptionsItemSelected with the toolbar menu's item rather than clicking a
        // view.
        screen.onOptionsItemSelected(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    private static RecyclerView appsGrid(NewHomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The Apps tab is found by fragment type; requireView throws if that fragment has no
            // view yet.
            if (fragment instanceof InstalledAppFragment) return fragment.requireView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no Apps tab");
    }

    /** The names the Apps tab shows, once its grid shows every row. */
    private static String appsTab(NewHomeActivity home) throws InterruptedException {
        RecyclerView grid = appsGrid(home);
        // Every adapter item must have an attached child, so the home list must be built and the
        // grid must lay out all rows.
        assertTrue(AppHost.waitFor(() -> grid.getAdapter() != null && home.listInstalledApps() != null
                && grid.getChildCount() == grid.getAdapter().getItemCount()));
        StringJoiner names = new StringJoiner("|");
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.textViewName);
            // Children without a textViewName view are skipped rather than failing.
            if (name != null) names.add(name.getText());
        }
        return names.toString();
    }
}
