/*
 * Robolectric tests for three things: the mini game player, the home screen's random-game button,
 * and the instant-games guide. Each test drives real activity lifecycles and checks started
 * intents, window flags, toasts, dialogs and saved preferences. started() pops intents recorded on
 * the application shadow. advance() steps the paused main looper by virtual time, so the
 * back-press window and the guide's page timer can be tested without real waiting. playGame()
 * builds a player from a url and an optional orientation. The random-game test reads the game
 * catalogue that the home screen saved in Paper.
 */
package com.ralbetix.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralbetix.gamelauncher.activity.EnableInstantActivity;
import com.ralbetix.gamelauncher.activity.MiniGameActivity;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;

/** Jobs 12, 15 and 16: the mini game player, the random-game button, the instant-games guide. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest extends AppHost {
    private static final String GAME_URL = "https://games.gamepix.com/play/gp102";
    /**
     * The test application. Its shadow records the activities started by every activity in a test,
     * so started() sees launches from the home, the guide and the dialog alike.
     */
    private final AppMain app = (AppMain) RuntimeEnvironment.getApplication();

    /**
     * Removes and returns the oldest unread started intent, or null. Tests call it even when they
     * ignore the result, to consume one launch so the next call sees the following one.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs every main-looper task due within millis of virtual time, including delayed posts such
     * as the guide's page turns and the exit window's expiry.
     */
    private static void advance(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The orientation extra is added only for a non-null argument, so passing null models an
     * intent that lacks it. setup() takes the activity through create, start and resume, so the
     * window flags and the WebView exist when it returns.
     */
    private MiniGameActivity playGame(Integer orientation) {
        Intent intent = new Intent(app, MiniGameActivity.class).putExtra("url", GAME_URL);
        if (orientation != null) {
            intent.putExtra("orientation", orientation);
        }
        return Robolectric.buildActivity(MiniGameActivity.class, intent).setup().get();
    }

    @Test
    public void miniGamePlaysFullScreenInItsOrientationAndLeavesOnBackTwice() {
        // Orientation 0 must map to landscape; the next test checks that 1 maps to portrait.
        MiniGameActivity game = playGame(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        int flags = game.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The WebView is reached as the container's first child, not by an id.
        WebView web = (WebView) ((ViewGroup) game.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals(GAME_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The first Back only shows the toast and keeps the game open.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        assertEquals("Press again to exit game", ShadowToast.getTextOfLatestToast());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void miniGameOrientationAndExitWindowRules() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, playGame(1).getRequestedOrientation());
        // -1 (a catalogue without orientation) and a missing extra leave the orientation free.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, playGame(-1).getRequestedOrientation());
        MiniGameActivity game = playGame(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, game.getRequestedOrientation());

        // The second Back counts only within three seconds of the first.
        game.onBackPressed();
        // The window has lapsed after 3000 ms, so the Back at 93 counts as a new first press. The
        // Back at 96 comes 2900 ms after it, inside three seconds, and finishes the game.
        advance(3000);
        game.onBackPressed();
        assertFalse(game.isFinishing());
        advance(2900);
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void randomGameButtonGoesThroughGuideAndNoticeToARandomGame() throws Exception {
        GameLauncherPrefs prefs = new GameLauncherPrefs(app);
        NewHomeActivity home = AppHost.launchHome().get();
        // The catalogue loads asynchronously; waitFor polls until the home exposes its category
        // list, and the game lookup at 136 depends on that list.
        assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null));
        ViewPager pager = home.findViewById(R.id.viewpager);
        View fab = home.findViewById(R.id.fab);
        // The button is checked hidden on page 3 before the bored-button preference is set, and
        // visible on page 2 after it.
        pager.setCurrentItem(3);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        prefs.setBoredButton(true);
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Drops launches from the home's own start-up, so started() next returns the button's
        // intent.
        shadowOf(app).clearNextStartedActivities();

        // With the guide not yet recorded as done, the first click opens the instant-games guide.
        fab.performClick();
        Intent guide = started();
        assertEquals(EnableInstantActivity.class.getName(), guide.getComponent().getClassName());
        Robolectric.buildActivity(EnableInstantActivity.class, guide).setup().get().findViewById(R.id.buttonOpenStore).performClick();
        started();

        // With the guide done but the notice not yet seen, the second click shows the bored-button
        // notice.
        fab.performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.bored_button_title), ((TextView) notice.findViewById(R.id.textViewTitle)).getText().toString());
        // Update records the notice as seen and opens the store page of an instant app whose id
        // starts with the expected prefix.
        notice.findViewById(R.id.buttonUpdate).performClick();
        assertTrue(prefs.isBoredButtonNotice());
        Intent store = started();
        assertEquals("com.android.vending", store.getPackage());
        Uri uri = store.getData();
        // The query is stripped so only the base address is compared; the id and launch parameters
        // are checked one by one.
        assertEquals("https://play.google.com/store/apps/details", uri.buildUpon().clearQuery().build().toString());
        assertTrue(uri.getQueryParameter("id").startsWith("com.example.instant."));
        assertEquals("true", uri.getQueryParameter("launch"));

        // With guide and notice both recorded, the click goes straight to the player, here from
        // page 3.
        pager.setCurrentItem(3);
        fab.performClick();
        Intent play = started();
        assertEquals(MiniGameActivity.class.getName(), play.getComponent().getClassName());
        // The started game must match one catalogue entry on both link and orientation. A missing
        // orientation extra reads as -2.
        List<InstantApp> miniGames = Paper.book().read("miniGames");
        boolean known = false;
        for (InstantApp game : miniGames) {
            // The |= keeps known true once any entry has matched.
            known |= game.getOpenLink().equals(play.getStringExtra("url")) && game.getOrientation() == play.getIntExtra("orientation", -2);
        }
        assertTrue(known);
    }

    /**
     * Returns the index of the one dot drawn in the primary text colour. The assert fails when no
     * dot or several dots are lit, so every call also checks that exactly one is highlighted.
     */
    private static int highlightedDot(ViewGroup dots) {
        int primary = RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorTextPrimary);
        List<Integer> lit = new ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (((TextView) dots.getChildAt(i)).getCurrentTextColor() == primary) {
                lit.add(i);
            }
        }
        assertEquals(1, lit.size());
        return lit.get(0);
    }

    @Test
    public void instantGuideAdvancesByItselfAndOpenStoreRecordsIt() {
        // Built without an intent, so the guide runs with its defaults.
        EnableInstantActivity guide = Robolectric.buildActivity(EnableInstantActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        ViewGroup dots = guide.findViewById(R.id.layoutDots);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, highlightedDot(dots));
        // One 2000 ms step turns exactly one page and moves the highlight with it.
        advance(2000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, highlightedDot(dots));

        // Open store must record the guide as enabled, open the store's main page in the store
        // app, and finish the guide.
        guide.findViewById(R.id.buttonOpenStore).performClick();
        assertTrue(new GameLauncherPrefs(app).isEnableInstantGuide());
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void instantGuideWrapsAroundAndGoBackRecordsNothing() {
        // The controller is kept so the test can later destroy the guide and watch its timer.
        ActivityController<EnableInstantActivity> controller = Robolectric.buildActivity(EnableInstantActivity.class).setup();
        EnableInstantActivity guide = controller.get();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        ViewGroup dots = guide.findViewById(R.id.layoutDots);
        // Six 2000 ms steps go through pages 1, 2, 3, 4, then wrap from the last page back to 0,
        // then 1. The dot count stays 5, so page turns don't add dots.
        for (int page : new int[]{1, 2, 3, 4, 0, 1}) {
            advance(2000);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, highlightedDot(dots));
            assertEquals(5, dots.getChildCount());
        }
        // Go back finishes the guide without recording it as enabled.
        guide.findViewById(R.id.buttonGoBack).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(new GameLauncherPrefs(app).isEnableInstantGuide());
        // Once the guide is gone, its timer stops turning the pages.
        controller.pause().stop().destroy();
        // While running, 4000 ms would turn two pages, yet the page must stay at 1.
        advance(4000);
        assertEquals(1, pager.getCurrentItem());
    }
}
