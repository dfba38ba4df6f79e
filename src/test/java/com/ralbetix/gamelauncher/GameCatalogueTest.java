/*
 * Robolectric tests of NewHomeActivity's instant and mini game tabs. They check the category rows
 * each tab shows, what Paper caches under "instantGames", "miniGames", "premiumAppsList" and
 * "unlockedPremiumAppsList", and the check dates kept in GameLauncherPrefs. Before each test,
 * resetState writes the Firestore AppInfo documents with version code 82 and one premium link, and
 * any test that changes them puts these values back in a finally block so later tests start from
 * the same state. The helpers find a ViewPager page's list by its fragment tag, scroll rows into
 * view, read the category and game names, and tap a game icon to get the dialog it opens.
 */
package com.ralbetix.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.model.UpdateInfo;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.paperdb.Paper;
import nl.dionsegijn.konfetti.KonfettiView;

/** Jobs 7, 8 and 11: the instant and mini games tabs, their daily checks, and the premium lock. */
@RunWith(RobolectricTestRunner.class)
public class GameCatalogueTest extends AppHost {
    /**
     * The instant tab as rows() renders it: categories in display order, with each row's game
     * names sorted alphabetically, so the app's order within a row does not matter.
     */
    private static final String INSTANT_ROWS = "Action:Laser Drones | Adventure:Cave Runner,Island Quest | Cards:Quick Solitaire"
            + " | Puzzles:Block Tower,Word Garden | Sports:Penalty Kick | Strategy:Castle Defense";
    private GameLauncherPrefs prefs;

    @Before
    public void resetState() {
        // A new prefs handle on the test application, so every date read or written here goes
        // through the same store the activity uses.
        prefs = new GameLauncherPrefs(RuntimeEnvironment.getApplication());
        // Version code 82 is the build's own in these tests, so no new-version dialog is expected
        // unless a test raises it.
        updateInfo("82");
        premiumApps("com.example.instant.castledefense");
    }

    @Test
    public void instantGamesTabShowsTheCatalogueAsCategoryRowsAndStoresThePremiumList() throws Exception {
        NewHomeActivity home = AppHost.launchHome().get();
        assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null));

        // Position 2 of the pager is the instant tab.
        assertEquals(INSTANT_ROWS, rows(tab(home, 2)));
        // Eight cached games fill six rows: counting the names in INSTANT_ROWS gives 1+2+1+2+1+1 =
        // 8.
        assertEquals(8, Paper.book().<List<InstantApp>>read("instantGames").size());
        assertEquals(day(0), prefs.getFirebaseDataSaveDate());
        assertEquals(Arrays.asList("com.example.instant.castledefense"), Paper.book().read("premiumAppsList"));
    }

    @Test
    public void miniGamesTabMergesTheThreeCataloguesInTurnWithMappedCategories() throws Exception {
        NewHomeActivity home = AppHost.launchHome().get();
        assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null));

        // "Shooting " -> Action, "Racing"/"Sports & Racing" -> Sports, "Puzzle & Logic" -> Puzzles, [] -> ""
        assertEquals(":Color Tap | Action:Ninja Dash,Space Blaster | Adventure:Jungle Jump | Arcade:Bubble Pop Deluxe"
                + " | Board:Checkers Classic | Puzzles:Number Slide,Tile Match"
                + " | Sports:Goal Keeper,Highway Rush,Kart Cup,Street Racer", rows(tab(home, 3)));
        // Stored games read as "appId/orientation" in list order, so the expected string pins both
        // the order in which the three catalogues were appended and each game's orientation.
        List<String> fetched = new ArrayList<>();
        for (InstantApp game : Paper.book().<List<InstantApp>>read("miniGames")) {
            fetched.add(game.getAppId() + "/" + game.getOrientation());
        }
        // The four "am" entries all read -1, unlike the other two catalogues.
        assertEquals("[gp101/1, gp102/0, gp103/1, gp104/0, am201/-1, am202/-1, am203/-1, am204/-1,"
                + " gz301/1, gz302/0, gz303/0, gz304/1]", fetched.toString());
        assertEquals(day(0), prefs.getMiniGamesUpdateCheckDate());
    }

    @Test
    public void miniGamesTabKeepsLoadingWhenGamePixFails() throws Exception {
        // Adds "/down" to the catalogue address so one mini-game source fails while the instant
        // catalogue still loads from the original address.
        String address = System.getProperty("catalogue.address");
        System.setProperty("catalogue.address", address + "/down");
        try {
            NewHomeActivity home = AppHost.launchHome().get();
            // Waits on the instant list, because the mini list is expected to stay null here.
            assertTrue(AppHost.waitFor(() -> home.listInstantCategories() != null));
            // Runs the main looper for another 500 ms so any pending mini-games work finishes
            // before the null checks below.
            GameListsTest.settle();
            assertEquals(INSTANT_ROWS, rows(tab(home, 2)));
            assertNull(home.listMiniGameCategories());
            assertNull(tab(home, 3).getAdapter());
            // The mini tab never gets an adapter, so its loading layout, found through the list's
            // parent, stays on screen.
            assertEquals(View.VISIBLE, ((View) tab(home, 3).getParent()).findViewById(R.id.layoutLoading).getVisibility());
        } finally {
            // Restores the address so later tests reach the working catalogue.
            System.setProperty("catalogue.address", address);
        }
    }

    @Test
    public void cataloguesAreCheckedAgainstTheServerOnlyOnceADay() throws Exception {
        // Seeds each cache with one "Kids" game, which the server catalogue does not contain, so
        // the rows show which source each tab was built from.
        Paper.book().write("instantGames", new ArrayList<>(Collections.singletonList(game("ia99", "Kite Flyer", "Kids"))));
        Paper.book().write("miniGames", new ArrayList<>(Collections.singletonList(game("mg99", "Sand Castle", "Kids"))));
        prefs.setInstantGamesUpdateCheckDate(day(0));
        prefs.setMiniGamesUpdateCheckDate(day(0));
        try {
            // Checked today: both tabs come from the cache, and nothing is asked of the server.
            NewHomeActivity home = AppHost.launchHome().get();
            assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null));
            assertEquals("Kids:Kite Flyer", rows(tab(home, 2)));
            assertEquals("Kids:Sand Castle", rows(tab(home, 3)));
            // resetState wrote a premium list to Firestore, so a null cache here shows that no
            // server data was fetched.
            assertNull(Paper.book().read("premiumAppsList"));

            // Checked yesterday, this build's version code (82) and no newer data: no dialog, the cache stays.
            prefs.setInstantGamesUpdateCheckDate(day(-1));
            prefs.setFirebaseDataSaveDate(day(0));
            // Dialog count before the second launch, so the assertion below can tell whether a new
            // dialog was shown.
            int dialogs = ShadowDialog.getShownDialogs().size();
            NewHomeActivity second = AppHost.launchHome().get();
            // The instant check date changing from yesterday to today shows that the daily check
            // ran, even though the cache was kept.
            assertTrue(AppHost.waitFor(() -> second.listInstantCategories() != null && day(0).equals(prefs.getInstantGamesUpdateCheckDate())));
            assertEquals("Kids:Kite Flyer", rows(tab(second, 2)));
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

            // A newer version code (83) and newer data: the new-version dialog, and the catalogue again.
            updateInfo("83");
            prefs.setInstantGamesUpdateCheckDate(day(-1));
            // A save date older than the data change date that updateInfo writes, so the server
            // data counts as newer.
            prefs.setFirebaseDataSaveDate("01-01-2020");
            NewHomeActivity third = AppHost.launchHome().get();
            // Six categories means the server catalogue has replaced the single cached Kids row.
            assertTrue(AppHost.waitFor(() -> third.listInstantCategories() != null && third.listInstantCategories().size() == 6));
            assertEquals(INSTANT_ROWS, rows(tab(third, 2)));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("A new version is available"));
            assertEquals(day(0), prefs.getInstantGamesUpdateCheckDate());
        } finally {
            // Back to 82 so later tests see no newer version.
            updateInfo("82");
        }
    }

    @Test
    public void premiumGameUnlocksWithARewardedAdAndStaysUnlocked() throws Exception {
        ActivityController<NewHomeActivity> controller = AppHost.launchHome();
        NewHomeActivity home = controller.get();
        // Also waits for a rewarded ad to be loaded, which the locked game's button consumes.
        assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null && home.hasRewardedAd()));
        // Row 5 is Strategy: counting rows in INSTANT_ROWS from 0 gives Action 0, Adventure 1,
        // Cards 2, Puzzles 3, Sports 4, Strategy 5.
        View dialog = tapGame(tab(home, 2), 5, "Castle Defense");
        assertEquals(View.GONE, dialog.findViewById(R.id.textViewPlay).getVisibility());
        dialog.findViewById(R.id.layoutGameLocked).performClick();
        AppHost.idle();
        // Tapping the lock used up the loaded ad.
        assertFalse(home.hasRewardedAd());

        // Pausing and resuming the activity is the step after which the unlocked overlay appears.
        controller.pause().resume();
        View overlay = home.findViewById(R.id.layoutGameUnlocked);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Castle Defense", ((TextView) overlay.findViewById(R.id.textViewAppName)).getText().toString());
        assertTrue(((KonfettiView) home.findViewById(R.id.viewKonfetti)).isActive());

        // The overlay is expected to hide on its own; only after that is the unlocked list checked
        // in Paper.
        assertTrue(AppHost.waitFor(() -> overlay.getVisibility() == View.GONE));
        assertEquals(Arrays.asList("com.example.instant.castledefense"), Paper.book().read("unlockedPremiumAppsList"));
        // The dialog reopened after unlocking now shows Play and no lock.
        View reopened = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.textViewPlay).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.layoutGameLocked).getVisibility());
    }

    @Test
    public void onlyPremiumGamesNotYetUnlockedAreLocked() throws Exception {
        // Two premium links, one already unlocked, so the three taps below cover premium-unlocked,
        // premium-locked and non-premium games.
        premiumApps("com.example.instant.castledefense", "com.example.instant.laserdrones");
        Paper.book().write("unlockedPremiumAppsList", new ArrayList<>(Collections.singletonList("com.example.instant.castledefense")));
        try {
            NewHomeActivity home = AppHost.launchHome().get();
            assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null));
            RecyclerView rows = tab(home, 2);
            assertEquals(View.VISIBLE, tapGame(rows, 5, "Castle Defense").findViewById(R.id.textViewPlay).getVisibility());
            // Row 0 is Action, whose only game is premium and not yet unlocked.
            assertEquals(View.VISIBLE, tapGame(rows, 0, "Laser Drones").findViewById(R.id.layoutGameLocked).getVisibility());
            // Row 3 is Puzzles; Block Tower is not in the premium list, so it plays directly.
            assertEquals(View.VISIBLE, tapGame(rows, 3, "Block Tower").findViewById(R.id.textViewPlay).getVisibility());
        } finally {
            // Restores the single premium link that resetState writes.
            premiumApps("com.example.instant.castledefense");
        }
    }

    /**
     * Finds a pager page through the "android:switcher:<pager id>:<position>" tag under which
     * FragmentPagerAdapter adds its fragments, then returns that page's list.
     */
    static RecyclerView tab(NewHomeActivity home, int position) {
        View tab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
        return tab.findViewById(R.id.recyclerView);
    }

    /** The category rows as shown: "name:games in order of name | ...". */
    static String rows(RecyclerView rows) throws InterruptedException {
        // Only the game tiles currently laid out in each inner list are read. For example, an
        // Adventure row that shows Island Quest then Cave Runner becomes "Adventure:Cave
        // Runner,Island Quest".
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            View row = row(rows, position);
            RecyclerView games = row.findViewById(R.id.recyclerViewApps);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < games.getChildCount(); i++) {
                TextView name = games.getChildAt(i).findViewById(R.id.textViewName);
                // Children without a name view are skipped.
                if (name != null) names.add(name.getText().toString());
            }
            Collections.sort(names);
            shown.add(((TextView) row.findViewById(R.id.textViewCategory)).getText() + ":" + String.join(",", names));
        }
        return String.join(" | ", shown);
    }

    /**
     * Polls until the row at this adapter position has a bound view holder, then returns its view;
     * the assertion fails if it never binds.
     */
    static View row(RecyclerView rows, int position) throws InterruptedException {
        assertTrue(AppHost.waitFor(() -> {
            rows.scrollToPosition(position); // again if a refresh of the tab has reset the list
            return rows.findViewHolderForAdapterPosition(position) != null;
        }));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the game's icon in the category row and returns the app dialog that opens. */
    static View tapGame(RecyclerView rows, int row, String name) throws InterruptedException {
        RecyclerView games = row(rows, row).findViewById(R.id.recyclerViewApps);
        // Dialog count before the tap, so the wait below can detect the dialog the tap opens.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < games.getChildCount(); i++) {
            TextView label = games.getChildAt(i).findViewById(R.id.textViewName);
            // Clicks the icon of every tile labelled with this name, not only the first.
            if (label != null && label.getText().toString().equals(name)) {
                games.getChildAt(i).findViewById(R.id.imageViewIcon).performClick();
            }
        }
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Checks that the newest dialog belongs to the tapped game.
        assertEquals(name, ((TextView) dialog.findViewById(R.id.textViewName)).getText().toString());
        return dialog;
    }

    /**
     * Concatenates every TextView's text in depth-first order, each followed by "|", for substring
     * checks; any other leaf view yields an empty string.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Today's date shifted by whole days in the app's date format. For example, day(-1) formats
     * the current time minus 86,400,000 ms; the long literal keeps the product from overflowing
     * int.
     */
    static String day(int offset) {
        return NewHomeActivity.dateFormat.format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /**
     * A cached game whose open link is built from its id.
     */
    private static InstantApp game(String id, String name, String category) {
        InstantApp game = new InstantApp();
        game.setAppId(id);
        game.setName(name);
        game.setOpenLink("com.example.cached." + id);
        game.setCategory(category);
        return game;
    }

    /**
     * Overwrites AppInfo/UpdateInfo with the given version code and a fixed data change date that
     * tests compare against save dates.
     */
    private static void updateInfo(String versionCode) {
        UpdateInfo info = new UpdateInfo();
        info.setCurrentVersionCode(versionCode);
        info.setDataChangeDate("01-01-2024");
        FirebaseFirestore.getInstance().collection("AppInfo").document("UpdateInfo").set(info);
    }

    private static void premiumApps(String... links) {
        // Overwrites AppInfo/PremiumApps with exactly these links.
        FirebaseFirestore.getInstance().collection("AppInfo").document("PremiumApps").set(new PremiumApps(links));
    }

    /** The AppInfo/PremiumApps document: its "list" of open links. */
    public static class PremiumApps {
        /**
         * Firestore maps the public getter getList to the document's "list" field.
         */
        private final List<String> list;

        PremiumApps(String... links) {
            // A fixed-size list backed by the varargs array.
            list = Arrays.asList(links);
        }

        public List<String> getList() {
            return list;
        }
    }
}
