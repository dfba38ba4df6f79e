/*
 * Robolectric tests of screens built from a cached catalogue: category rows and See all, the app
 * dialog's favourite, play and history paths, the drawer's category, favourites and history
 * entries, and the offline state of the web tabs. home() seeds Paper with two instant and three
 * mini games and marks both catalogues as checked today, so the tabs come from the cache. It then
 * clears the recorded started activities so that next() returns only intents caused by the test's
 * own taps. Views are found by walking the hierarchy for an id whose subtree shows a text, and
 * settle() advances the main looper after taps that post work.
 */
package com.ralbetix.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.android.material.tabs.TabLayout;
import com.ralbetix.gamelauncher.activity.CategoryActivity;
import com.ralbetix.gamelauncher.activity.EnableInstantActivity;
import com.ralbetix.gamelauncher.activity.MiniGameActivity;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.activity.SeeAllActivity;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.paperdb.Paper;
import store.FavoriteStore;
import ui.fragments.CategoryAppFragment;
import ui.fragments.WebAppFragment;

/**
 * Jobs 9, 10, 13, 14 and 25: the game rows, See all, the app dialog, the drawer's categories,
 * favourites and history, and the offline web tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListsTest extends AppHost {
    /**
     * Open links: instant games use package-style ids and mini games use URLs. They are also the
     * values expected in favourites, history and started intents.
     */
    static final String CAVE = "com.example.instant.caverunner", CASTLE = "com.example.instant.castle";
    static final String JUNGLE = "https://games.example/jungle", CLIFF = "https://games.example/cliff",
            TILE = "https://games.example/tile";
    private final Application app = RuntimeEnvironment.getApplication();
    private final GameLauncherPrefs prefs = new GameLauncherPrefs(app);
    /**
     * Reads and writes the same favourite and history store that the app's dialog uses.
     */
    private final FavoriteStore store = new FavoriteStore(app);

    /**
     * Static so other tests can build games with the same fields set.
     */
    static InstantApp game(String id, String name, String link, String category) {
        InstantApp game = new InstantApp();
        game.setAppId(id);
        game.setName(name);
        game.setOpenLink(link);
        game.setIcon("");
        game.setCategory(category);
        return game;
    }

    /** The home screen on today's cached catalogues: Adventure has games of both kinds, Strategy instant only, Puzzles mini only. */
    private NewHomeActivity home() throws Exception {
        // Adventure gets one instant and two mini games, Strategy only an instant game, and
        // Puzzles only a mini game, so category tabs can be checked with games of both kinds, of
        // one kind, and empty.
        Paper.book().write("instantGames", new ArrayList<>(Arrays.asList(
                game("ia1", "Cave Runner", CAVE, "Adventure"), game("ia2", "Castle Defense", CASTLE, "Strategy"))));
        Paper.book().write("miniGames", new ArrayList<>(Arrays.asList(game("mg1", "Jungle Jump", JUNGLE, "Adventure"),
                game("mg2", "Cliff Climb", CLIFF, "Adventure"), game("mg3", "Tile Match", TILE, "Puzzles"))));
        // Today's date in the activity's own format marks both catalogues as already checked
        // today, so the launch uses these cached lists.
        String today = NewHomeActivity.dateFormat.format(new Date());
        prefs.setInstantGamesUpdateCheckDate(today);
        prefs.setMiniGamesUpdateCheckDate(today);
        NewHomeActivity home = AppHost.launchHome().get();
        assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null));
        // Lets posted layout and loading work run before the test looks at the rows.
        settle();
        // Drops intents started during launch so assertions see only later ones.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    static void settle() {
        // Runs main-looper tasks due within the next 500 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void online(boolean connected) {
        // Replaces the shadow ConnectivityManager's active network with a Wi-Fi network that is
        // either connected or disconnected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private Intent next() {
        // Pops the oldest started intent not yet consumed, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarted(Class<?> type, Intent intent) {
        // Compares the intent's target class by name.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** The first view with this id whose subtree shows the text. */
    static View find(View view, int id, String text) {
        // Preorder search: a matching ancestor wins over its children. texts() returns a list, so
        // contains needs a TextView whose whole text equals the given text, not a substring of it.
        if (view.getId() == id && texts(view, 0).contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown under the view (of views with this id, or of all when id is 0). */
    static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // A TextView's text counts whatever its own visibility is.
        if (view instanceof TextView && (id == 0 || view.getId() == id)) texts.add(((TextView) view).getText().toString());
        // Descends only into visible groups, so text inside hidden layouts or rows is left out.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    /** The games' names in alphabetical order (the app shuffles them within a category). */
    static List<String> names(List<Object> games) {
        List<String> names = new ArrayList<>();
        // Every element must be an InstantApp, or the cast throws.
        for (Object game : games) names.add(((InstantApp) game).getName());
        // A null comparator sorts by natural string order.
        names.sort(null);
        return names;
    }

    static List<String> shown(View grid) {
        List<String> names = texts(grid, R.id.textViewName);
        names.sort(null);
        return names;
    }

    /** The page of the fragment whose "tag_flag" argument is the given value (home: mini or not; category: tab). */
    static View page(FragmentActivity activity, Object flag) {
        // Home pages carry a boolean flag (true for the mini tab), while category pages carry the
        // tab index 0, 1 or 2; equals on the boxed value keeps the two kinds apart.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if ((fragment instanceof WebAppFragment || fragment instanceof CategoryAppFragment)
                    && flag.equals(fragment.requireArguments().get(WebAppFragment.TAG_FLAG))) return fragment.getView();
        }
        return null;
    }

    /** Taps a game's icon in the home tab and hands back the app dialog that opens. */
    static Dialog tapGame(NewHomeActivity home, boolean mini, String name) {
        // Finds the tile root whose subtree shows this name, clicks its icon, and returns the
        // newest dialog after settling.
        find(page(home, mini), R.id.root, name).findViewById(R.id.imageViewIcon).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private void tapDrawer(NewHomeActivity home, String category) {
        RecyclerView drawer = home.findViewById(R.id.recyclerViewDrawer);
        // Scrolls to the category's index in R.array.category so its drawer row is bound before it
        // is searched for.
        drawer.scrollToPosition(Arrays.asList(home.getResources().getStringArray(R.array.category)).indexOf(category));
        settle();
        tap(find(drawer, R.id.root, category));
    }

    static void tap(View view) {
        // Clicks, then idles through AppHost.
        view.performClick();
        AppHost.idle();
    }

    @Test
    public void seeAllShowsTheCategoryAndItsButtonOpensARandomGame() throws Exception {
        // Turns on the setting under which See all shows its random-game button.
        prefs.setBoredButton(true);
        NewHomeActivity home = home();
        // Climbs two parents from the "Adventure" label in the mini tab to reach the row that
        // holds its game list and See all button.
        View adventure = (View) find(page(home, true), R.id.textViewCategory, "Adventure").getParent().getParent();
        // The row's tile width before See all opens, for the check after it has run.
        int tile = tileSize(adventure.findViewById(R.id.recyclerViewApps));
        adventure.findViewById(R.id.textViewSeeAll).performClick();
        Intent intent = next();
        assertStarted(SeeAllActivity.class, intent);
        assertEquals("Adventure", intent.getStringExtra("title"));
        // Starts See all from the captured intent, since Robolectric does not launch it by itself.
        SeeAllActivity seeAll = Robolectric.buildActivity(SeeAllActivity.class, intent).setup().get();
        settle();
        // Only the two Adventure mini games, because See all was opened from the mini tab.
        assertEquals(Arrays.asList("Cliff Climb", "Jungle Jump"), shown(seeAll.findViewById(R.id.recyclerview)));
        View random = seeAll.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, random.getVisibility());
        // Clears intents started while See all set up, so next() returns only the random game.
        shadowOf(app).clearNextStartedActivities();
        random.performClick();
        Intent game = next();
        assertStarted(MiniGameActivity.class, game);
        // The pick is random, so either Adventure mini game passes.
        assertTrue(Arrays.asList(JUNGLE, CLIFF).contains(game.getStringExtra("url")));
        // Back on the home screen, a new tile of its row keeps the row's size, not See all's.
        assertEquals(tile, tileSize(adventure.findViewById(R.id.recyclerViewApps)));

        // With no games to show, as when the shared list is gone, the button opens nothing.
        SeeAllActivity.instantApps = new ArrayList<>();
        // With the shared list emptied, a new See all's button starts nothing.
        Robolectric.buildActivity(SeeAllActivity.class, intent).setup().get().findViewById(R.id.fab).performClick();
        assertNull(next());
    }

    /** The icon size of a new tile of the grid. */
    private static int tileSize(RecyclerView grid) {
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // Builds a fresh holder of view type 0 and reads its icon width, so the result reflects
        // the adapter's current sizing rather than tiles already laid out.
        return adapter.createViewHolder(grid, 0).itemView.findViewById(R.id.imageViewIcon).getLayoutParams().width;
    }

    @Test
    public void appDialogTogglesTheFavouritePlaysAndRecordsHistory() throws Exception {
        NewHomeActivity home = home();
        Dialog dialog = tapGame(home, true, "Tile Match");
        assertEquals("Tile Match", ((TextView) dialog.findViewById(R.id.textViewName)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageViewIcon)).getDrawable());
        ImageView favourite = dialog.findViewById(R.id.imageViewFav);
        // The first click adds the URL to the store, and the second click below removes it again.
        favourite.performClick();
        assertEquals(Arrays.asList(TILE), store.getFavorites());
        // Checks the drawable's resource id through its shadow.
        assertEquals(R.drawable.ic_favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertTrue(store.getFavorites().isEmpty());
        dialog.findViewById(R.id.textViewPlay).performClick();
        Intent game = next();
        assertStarted(MiniGameActivity.class, game);
        assertEquals(TILE, game.getStringExtra("url"));

        // an instant app goes through the guide, then the notice, which goes on to the Play Store
        tapGame(home, false, "Cave Runner").findViewById(R.id.textViewPlay).performClick();
        // With the guide flag unset, Play on an instant game opens EnableInstantActivity first.
        assertStarted(EnableInstantActivity.class, next());
        // Marks the guide as seen, so the next Play shows the notice dialog instead.
        prefs.setEnableInstantGuide(true);
        tapGame(home, false, "Cave Runner").findViewById(R.id.textViewPlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonUpdate).performClick();
        // Pressing the notice button also sets the try-now notice flag.
        assertTrue(prefs.isTryNowGameNotice());
        Intent store = next();
        // The Play Store intent names the package "com.android.vending" and carries the game's
        // link as "id" and "launch=true" in its query.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(CAVE, store.getData().getQueryParameter("id"));
        assertEquals("true", store.getData().getQueryParameter("launch"));

        online(false);
        // Offline, Play shows a dialog with an OK button and starts no activity.
        tapGame(home, false, "Castle Defense").findViewById(R.id.textViewPlay).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertNull(next());
        // History records all three plays in order, including the offline one that started
        // nothing.
        assertEquals(Arrays.asList(TILE, CAVE, CASTLE), this.store.getHistory());
    }

    @Test
    public void drawerCategoryOpensItsGamesInThreeTabsOrToasts() throws Exception {
        // Offline and with no home() seeding, the catalogues have not loaded, so a drawer category
        // only shows the wait toast.
        online(false);
        NewHomeActivity loading = AppHost.launchHome().get();
        tapDrawer(loading, "Adventure");
        assertEquals(app.getString(R.string.wait_loading_apps), ShadowToast.getTextOfLatestToast());
        // Reconnects before home() so the rest of the test runs online.
        online(true);

        NewHomeActivity home = home();
        tapDrawer(home, "Kids");
        // No seeded game is in Kids, so the drawer toasts instead of opening anything.
        assertEquals(app.getString(R.string.category_not_found), ShadowToast.getTextOfLatestToast());
        tapDrawer(home, "Adventure");
        Intent intent = next();
        assertStarted(CategoryActivity.class, intent);
        assertEquals("Adventure", intent.getStringExtra("title"));
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        TabLayout tabs = category.findViewById(R.id.tabs);
        assertEquals(app.getString(R.string.category_tab_all), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.tab_instant_game), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.tab_mini_game), tabs.getTabAt(2).getText().toString());
        ((ViewPager) category.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Lets the move to the third tab finish before the pages are read.
        settle();
        // Tab 0 lists every Adventure game, tab 1 the instant games only, and tab 2 the mini games
        // only.
        assertEquals(Arrays.asList("Cave Runner", "Cliff Climb", "Jungle Jump"), shown(page(category, 0)));
        assertEquals(Arrays.asList("Cave Runner"), shown(page(category, 1)));
        assertEquals(Arrays.asList("Cliff Climb", "Jungle Jump"), shown(page(category, 2)));
    }

    @Test
    public void drawerFavouritesAndHistoryOpenTheStoredGamesOrToast() throws Exception {
        NewHomeActivity home = home();
        tap(home.findViewById(R.id.layoutButtonFavorite));
        // With an empty store, both drawer buttons toast and start nothing.
        assertEquals(app.getString(R.string.no_favorites), ShadowToast.getTextOfLatestToast());
        tap(home.findViewById(R.id.layoutButtonHistory));
        assertEquals(app.getString(R.string.no_history), ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Stores one favourite and one played game, then relaunches home so the drawer buttons see
        // them.
        store.addFavorite(CASTLE);
        store.recordPlayed(JUNGLE);
        home = home();
        tap(home.findViewById(R.id.layoutButtonFavorite));
        Intent intent = next();
        assertStarted(CategoryActivity.class, intent);
        assertEquals(app.getString(R.string.activity_favorite_title), intent.getStringExtra("title"));
        // The games handed to CategoryActivity are read from AppMain's shared list, resolved from
        // the stored link to the cached game.
        assertEquals(Arrays.asList("Castle Defense"), names(AppMain.getInstance().getAllApps()));
        // Builds and destroys the favourites screen before history is tapped, so the shared list
        // is checked again from the next tap alone.
        Robolectric.buildActivity(CategoryActivity.class, intent).setup().destroy();

        tap(home.findViewById(R.id.layoutButtonHistory));
        assertEquals(app.getString(R.string.activity_history_title), next().getStringExtra("title"));
        assertEquals(Arrays.asList("Jungle Jump"), names(AppMain.getInstance().getAllApps()));
    }

    @Test
    public void categoryWithGamesOfOneKindOpensWithAnEmptyTabAndLeavesNoneBehind() throws Exception {
        NewHomeActivity home = home();
        tapDrawer(home, "Strategy");
        Intent intent = next();
        assertStarted(CategoryActivity.class, intent);
        ActivityController<CategoryActivity> category = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        ((ViewPager) category.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        settle();
        assertEquals(Arrays.asList("Castle Defense"), shown(page(category.get(), 1)));
        // Strategy has no mini game, so its mini tab shows the no-app message.
        assertEquals(View.VISIBLE, page(category.get(), 2).findViewById(R.id.textViewNoApp).getVisibility());
        category.destroy();
        tapDrawer(home, "Puzzles");
        assertStarted(CategoryActivity.class, next());
        // After the Strategy screen is destroyed, the Puzzles list holds only Tile Match, with no
        // Strategy game carried over.
        assertEquals(Arrays.asList("Tile Match"), names(AppMain.getInstance().getAllApps()));
    }

    @Test
    public void favouriteMiniGameStaysAFavouriteAfterARestart() throws Exception {
        // Marks the favourite on one home screen; the next home() is a new activity reading the
        // same store.
        tapGame(home(), true, "Tile Match").findViewById(R.id.imageViewFav).performClick();
        NewHomeActivity home = home();
        ImageView favourite = tapGame(home, true, "Tile Match").findViewById(R.id.imageViewFav);
        assertEquals(R.drawable.ic_favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        tap(home.findViewById(R.id.layoutButtonFavorite));
        assertStarted(CategoryActivity.class, next());
        assertEquals(Arrays.asList("Tile Match"), names(AppMain.getInstance().getAllApps()));
    }

    @Test
    public void offlineWebTabsShowNoConnectionAndRetryReloadsOnline() throws Exception {
        // The composition is loaded synchronously and later compared by reference, so the wait
        // depends on Lottie returning the same cached composition for this asset.
        Object noWifi = LottieCompositionFactory.fromAssetSync(app, "anim/turn_on_wifi.json").getValue();
        online(false);
        NewHomeActivity home = AppHost.launchHome().get();
        // Page with flag false, the instant tab; the loop checks it and the mini tab in turn.
        View instantTab = page(home, false);
        for (View tab : Arrays.asList(instantTab, page(home, true))) {
            LottieAnimationView animation = tab.findViewById(R.id.animation_view);
            assertTrue(AppHost.waitFor(() -> animation.getComposition() == noWifi));
            assertEquals(app.getString(R.string.no_connection), ((TextView) tab.findViewById(R.id.textViewMessage)).getText().toString());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.buttonRetry).getVisibility());
        }
        View retry = instantTab.findViewById(R.id.buttonRetry);
        retry.performClick();
        // Offline, Retry toasts and keeps its button shown.
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, retry.getVisibility());

        online(true);
        retry.performClick();
        // Online, Retry hides its button and shows the wait message while loading.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(app.getString(R.string.please_wait), ((TextView) instantTab.findViewById(R.id.textViewMessage)).getText().toString());
        assertTrue(AppHost.waitFor(() -> instantTab.findViewById(R.id.layoutLoading).getVisibility() == View.GONE));
        // At least one category row must have loaded into the instant tab.
        assertFalse(texts(instantTab.findViewById(R.id.recyclerView), R.id.textViewCategory).isEmpty());
        // the mini games load after the instant ones: let them finish within this test
        assertTrue(AppHost.waitFor(() -> home.listMiniGameCategories() != null));
    }
}
