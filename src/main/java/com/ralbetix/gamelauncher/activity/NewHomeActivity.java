/*
 * Runs the launcher's home screen: a four-page tab pager, a drawer of game categories, and a
 * passcode or biometric gate in front of settings, child mode and leaving the app. On create,
 * installed apps are scanned on a worker thread while instant games come from the Paper cache or
 * Firestore. CategoryLoader groups each list into AppCategory entries, and finishing the
 * instant-game grouping starts the mini-game load, which chains three JSON feeds through Volley
 * before caching and grouping them. The pending-action flags are set by menu, drawer and back-key
 * handlers and consumed by the passcode listener or the biometric callback. Static flags and prefs
 * coordinate with the ad logic in onResume and with HomeKeyReceiver.
 */
package com.ralbetix.gamelauncher.activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;
import com.github.stkent.amplify.tracking.Amplify;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ralbetix.gamelauncher.AppMain;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.fragment.BoosterFragment;
import com.ralbetix.gamelauncher.model.AppCategory;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.model.UpdateInfo;
import com.ralbetix.gamelauncher.util.BiometricAuthHelper;
import com.ralbetix.gamelauncher.util.ConnectivityUtil;
import com.ralbetix.gamelauncher.util.DebugLogger;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;
import com.ralbetix.gamelauncher.widget.PassCodeView;

import store.FavoriteStore;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.paperdb.Paper;

import com.android.volley.toolbox.StringRequest;

import listener.BiometricCallback;
import callbacks.HomeCallbacks;

import receiver.ConnectivityReceiver;

import ui.fragments.InstalledAppFragment;
import ui.fragments.NativeAdFragment;
import ui.fragments.WebAppFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network changes from ConnectivityReceiver and forwards them to the web-game fragments;
 * it also serves as the HomeCallbacks host that the pages call back into.
 */
public class NewHomeActivity extends BaseAdActivity implements ConnectivityReceiver.ConnectivityListener, HomeCallbacks {
    /**
     * Set to true just before the app leaves through exitApp or the home chooser, and reset in
     * onResume. While it is true, HomeKeyReceiver does not relaunch this screen in child mode.
     */
    public static boolean exiting;
    /**
     * Grid column factor: 7 in portrait and 9 in landscape, set in onCreate and
     * onConfigurationChanged. It is static so it can be read without a reference to this activity.
     */
    public static int gridFactor = 7;
    /**
     * leavingForIntent is raised before an external intent or sheet is started and cleared at the
     * end of onResume. hideAppsEnabled keeps the hide-apps pref value from the last list load, so
     * onResume can tell when it changed.
     */
    public static boolean leavingForIntent, hideAppsEnabled;
    /**
     * Restored to true in the onResume branch that skips the interstitial.
     */
    public static boolean showAdOnResume = true;
    /**
     * Only day precision is kept, so "already checked today" is decided by comparing two strings
     * formatted with this pattern.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Null until the first CategoryLoader for each kind finishes; openCategory uses null to mean
     * "still loading".
     */
    ArrayList<Object> instantCategories;
    ArrayList<Object> miniGameCategories;
    /**
     * Clears backPressedOnce 3 seconds after the first back press.
     */
    private final Handler exitHandler = new Handler();
    /**
     * Holds hideWelcomeTask; hideWelcomeLayout removes the task so it cannot fire after the layout
     * is already hidden.
     */
    private final Handler timerHandler = new Handler();
    /**
     * Separate generators for instant-game and mini-game picks in playRandomGame.
     */
    private final Random appRandom = new Random();
    private final Random gameRandom = new Random();
    /**
     * Registered in onResume and unregistered in onPause. The two calls must stay paired, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }
    };
    /**
     * Parallel to categoryNames: DrawerAdapter reads both arrays with the same position.
     */
    private int[] categoryIcons;
    private String[] categoryNames;
    /**
     * Pending-action flags (this one, childModePending and lockPending) record what the user asked
     * for while authentication is shown. The first flag that is set decides what happens on
     * success.
     */
    private boolean settingsPending;
    /**
     * Replaced with a new list each time InstalledAppsLoader finishes; exposed through
     * listInstalledApps.
     */
    private ArrayList<Object> installedApps;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Instant-game list from Firestore or the Paper cache. buildInstantCategories shuffles and
     * sorts it in place.
     */
    private ArrayList<InstantApp> instantApps;
    /**
     * Mini-game list, rebuilt by the first feed response and extended by the next two.
     */
    private ArrayList<InstantApp> miniGameApps;
    private FirebaseFirestore firestore;
    private GameLauncherPrefs appSettings;
    private int screenWidth;
    private int screenHeight;
    /**
     * Passcode panel; slideInView shows it and slideOutView hides it. onBackPressed checks its
     * visibility.
     */
    private View passcodeLayout;
    /**
     * Open links of favourite apps. They are refreshed in onResume and used to set each app's
     * favourite flag when lists are built.
     */
    private ArrayList<String> favoriteLinks;
    /**
     * Last update document read from Firestore; null when the document did not map.
     */
    private UpdateInfo updateInfo;
    private FloatingActionButton fab;
    /**
     * Child-mode toggle in the drawer. It is kept INVISIBLE by hideChildModeSwitch, including
     * whenever the drawer opens.
     */
    private Switch childModeSwitch;
    private boolean childModePending;
    private BiometricAuthHelper biometricHelper;
    private boolean lockPending;
    private boolean homeTimerPending;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy. The null check in onDestroy
     * covers the first-launch path, which returns before registering.
     */
    private HomeKeyReceiver homeKeyReceiver;
    private PassCodeView passCodeView;
    private boolean backPressedOnce = false;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerRecycler;
    private DrawerAdapter drawerAdapter;
    private NotificationManager notificationManager;
    private View welcomeLayout;
    /**
     * Posted on timerHandler to hide the welcome layout after a delay.
     */
    private final Runnable hideWelcomeTask = new Runnable() {
        @Override
        public void run() {
            Log.v("jordan", "timer open home");
            hideWelcomeLayout();
        }
    };
    private FavoriteStore favoriteStore;
    private DefaultLayoutPromptView promptView;
    /**
     * Index of the selected pager page; the FAB click uses it to choose mini games or instant
     * games.
     */
    private int currentPageIndex;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Matches by substring and is case-sensitive, so callers lowercase the text first. For
     * example, "engine-unity" contains "unity" and returns true, while "engine-Unity" would return
     * false. A null argument throws.
     */
    public static boolean isGameMetadata(String metadata) {
        if (metadata.contains("game")
                || metadata.contains("unity")
                || metadata.contains("unreal")
                || metadata.contains("marmalade")) {
            return true;
        }
        return false;
    }

    /**
     * Opens the guide video URL from resources with ACTION_VIEW and shows a toast when no app can
     * handle it. The view argument is not read.
     */
    private void openYoutubeGuide(View view) {
        String videoUrl = getResources().getString(R.string.youtube_guide_url);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            showToast(getResources().getString(R.string.unable_to_load_video));
        }
    }

    /**
     * Does nothing while the list is null. Otherwise it caches the list under "miniGames" and
     * stamps today's date, so loadMiniGames uses the cache for the rest of the day, and then
     * starts mini-game grouping.
     */
    private void saveMiniGames() {

        if (miniGameApps == null) {
            return;
        }
        Paper.book().write("miniGames", miniGameApps);
        appSettings.setMiniGamesUpdateCheckDate(dateFormat.format(Calendar.getInstance().getTime()));

        CategoryLoader categoryLoader = new CategoryLoader(true);
        categoryLoader.execute();

    }

    /**
     * Enables FakeLauncherActivity only for the moment the HOME intent is started, so that the
     * system sees an extra home activity, and then returns the component to its manifest default.
     * DONT_KILL_APP keeps this process running across both state changes.
     */
    public static void launchHomeChooser(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, FakeLauncherActivity.class);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(selector);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    /**
     * Biometric success path. It applies the same precedence as the passcode listener: settings,
     * then child mode, then lock, then a plain exit. openSettings clears its own flag.
     */
    public void handlePendingAction() {
        if (settingsPending) {
            openSettings();
        } else if (childModePending) {
            childModePending = false;
            appSettings.setChildMode(childModeSwitch.isChecked());
            appSettings.setUserTryingToEnableLock(childModeSwitch.isChecked());
            setAsDefaultLauncher(childModeSwitch.isChecked());
        } else if (lockPending) {
            lockPending = false;
            exiting = true;
            launchHomeChooser(this);
        } else {
            exitApp();
        }
    }

    /**
     * Runs on CategoryLoader's worker thread and reorders instantApps in place. Collections.sort
     * is stable, so shuffling first leaves categories alphabetical but randomises the apps inside
     * each one. For example, [Puzzle A, Action B, Puzzle C] becomes Action:[B] and Puzzle:[A, C]
     * or Puzzle:[C, A]. The list must hold at least one app, because index 0 names the first
     * category.
     */
    public ArrayList<Object> buildInstantCategories() {
        ArrayList<Object> categories = new ArrayList<>();
        Collections.shuffle(instantApps);
        Collections.sort(instantApps, new Comparator<InstantApp>() {
            @Override
            public int compare(InstantApp app1, InstantApp app2) {
                return app1.getCategory().compareToIgnoreCase(app2.getCategory());
            }
        });

        AppCategory appCategory = new AppCategory();
        appCategory.setName(instantApps.get(0).getCategory());
        List<InstantApp> catApps = new ArrayList<>();

        // Single pass over the sorted list. A new AppCategory starts whenever the name differs
        // from the current one, and each app's favourite flag is refreshed on the way.
        for (int i = 0; i < instantApps.size(); i++) {
            instantApps.get(i).setFavorite(favoriteLinks.contains(instantApps.get(i).getOpenLink()));

            if (!instantApps.get(i).getCategory().equals(appCategory.getName())) {
                appCategory.setApps(catApps);
                categories.add(appCategory);
                appCategory = new AppCategory();
                appCategory.setName(instantApps.get(i).getCategory());
                catApps = new ArrayList<>();
            }
            catApps.add(instantApps.get(i));
        }

        // The last group is never closed inside the loop, so it is added here.
        if (catApps.size() > 0) {
            appCategory.setApps(catApps);
            categories.add(appCategory);
        }
        return categories;

    }

    /**
     * Same grouping as buildInstantCategories, except that the sort ignores surrounding whitespace
     * in category names. The category name comparison used for splitting does not trim.
     */
    public ArrayList<Object> buildMiniGameCategories() {
        ArrayList<Object> categories = new ArrayList<>();
        Collections.shuffle(miniGameApps);
        Collections.sort(miniGameApps, new Comparator<InstantApp>() {
            @Override
            public int compare(InstantApp app1, InstantApp app2) {
                return app1.getCategory().trim().compareToIgnoreCase(app2.getCategory().trim());
            }
        });

        AppCategory appCategory = new AppCategory();
        appCategory.setName(miniGameApps.get(0).getCategory());
        List<InstantApp> catApps = new ArrayList<>();

        for (int i = 0; i < miniGameApps.size(); i++) {
            miniGameApps.get(i).setFavorite(favoriteLinks.contains(miniGameApps.get(i).getOpenLink()));

            if (!miniGameApps.get(i).getCategory().equals(appCategory.getName())) {
                appCategory.setApps(catApps);
                categories.add(appCategory);
                appCategory = new AppCategory();
                appCategory.setName(miniGameApps.get(i).getCategory());
                catApps = new ArrayList<>();
            }
            catApps.add(miniGameApps.get(i));
        }
        if (catApps.size() > 0) {
            appCategory.setApps(catApps);
            categories.add(appCategory);
        }

        return categories;

    }

    /**
     * When the default home package is already this app, it only reports that with a toast. When
     * enable is true otherwise, it marks the home button as clicked, so the next onResume skips
     * the interstitial, and opens the home chooser. A false argument does nothing.
     */
    public void setAsDefaultLauncher(boolean enable) {
        if (enable && getDefaultHomePackage().equals(this.getPackageName())) {
            //launcher is already default launcher.
            showToast(getResources().getString(R.string.game_launcher_set_as_launcher));
            DebugLogger.log("Game Launcher is set as default launcher...");
            return;
        }
        if (enable) {
            appSettings.setHomeButtonClicked(true);

            launchHomeChooser(NewHomeActivity.this);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the drawer keeps the switch's space in its layout.
     */
    public void hideChildModeSwitch() {
        childModeSwitch.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies only on API 23 and above, and only when notification-policy access is granted.
     * Without that access, setInterruptionFilter throws SecurityException.
     */
    protected void setInterruptionMode(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                notificationManager.setInterruptionFilter(mode);
            }
        }
    }

    /**
     * Reads the AppInfo/UpdateInfo document once a day. A version code above the threshold in the
     * code shows the update dialog. If the remote data-change date is later than the saved
     * Firestore date, the full game list is downloaded again; otherwise the cached list is
     * grouped. Only a success listener is attached, so a failed read starts no grouping.
     */
    public void fetchUpdateInfo() {
        firestore.collection("AppInfo").document("UpdateInfo").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                updateInfo = documentSnapshot.toObject(UpdateInfo.class);
                if (updateInfo != null) {
                    Log.v("jordan", "updateInfo CurrentVersionCode:" + updateInfo.getCurrentVersionCode() + " date change:" + updateInfo.getDataChangeDate());
                    try {
                        if (Integer.parseInt(updateInfo.getCurrentVersionCode()) > 82) {
                            showNewVersionDialog();
                        }
                        // Both dates are parsed with the day pattern. If either parse throws, the
                        // catch only logs, the check date is not stamped, and no grouping starts
                        // from this path.
                        Date newDate = dateFormat.parse(updateInfo.getDataChangeDate());
                        Date oldDate = dateFormat.parse(appSettings.getFirebaseDataSaveDate());
                        // Stamped before the comparison, so the rest of today's loads take the
                        // cached branch in loadInstantGames.
                        appSettings.setInstantGamesUpdateCheckDate(dateFormat.format(Calendar.getInstance().getTime()));

                        // For example, a remote change date one day after the saved date gives
                        // compareTo > 0 and triggers a download. Equal dates use the cache.
                        if (newDate.compareTo(oldDate) > 0) {
                            Log.v("jordan", "need to download new firebase data");
                            fetchInstantGamesFromFirestore();
                        } else {
                            Log.v("jordan", "use local cache copy data..");
                            CategoryLoader categoryLoader = new CategoryLoader(false);
                            categoryLoader.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v("jordan", "updateInfo is null.");
                }
            }
        });


    }

    /**
     * Chooses among three paths. With no cache, it downloads premium apps and the full list. With
     * a cache, online, and not checked today, it asks Firestore whether the data changed. In every
     * other case, including offline, it groups the cached list.
     */
    public void loadInstantGames() {
        instantApps = Paper.book().read("instantGames");
        try {

            if (instantApps != null) {
                Date today = Calendar.getInstance().getTime();

                Date lastSavedDate = dateFormat.parse(appSettings.getInstantGamesUpdateCheckDate());
                // Both dates are reformatted to day strings, so any time earlier today counts as
                // "checked today".
                if (ConnectivityUtil.isConnected(this) && dateFormat.format(today).compareTo(dateFormat.format(lastSavedDate)) != 0) {
                    Log.v("jordan", "not check for update today..checking...");

                    fetchPremiumApps();
                    fetchUpdateInfo();
                } else {
                    Log.v("jordan", "checked today using local data");
                    CategoryLoader categoryLoader = new CategoryLoader(false);
                    categoryLoader.execute();
                }

            } else {

                Log.v("jordan", "no data stored...downloading new data...");
                fetchPremiumApps();
                fetchInstantGamesFromFirestore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from CategoryLoader after instant games are grouped. A cache checked today is
     * grouped and the method returns; otherwise the three-feed fetch starts. The stored date is
     * parsed before the null check, so if parsing fails, nothing is fetched or grouped.
     */
    public void loadMiniGames() {

        miniGameApps = Paper.book().read("miniGames");
        try {
            Date today = Calendar.getInstance().getTime();
            Date lastSavedDate = dateFormat.parse(appSettings.getMiniGamesUpdateCheckDate());


            if (miniGameApps != null) {
                if (dateFormat.format(today).compareTo(dateFormat.format(lastSavedDate)) == 0) {
                    Log.v("jordan", "checked today using local data");
                    CategoryLoader categoryLoader = new CategoryLoader(true);
                    categoryLoader.execute();
                    return;
                } else {
                    Log.v("jordan", "not check for update today..checking...");
                }
            } else {
                Log.v("jordan", "no data stored...downloading new data...");
            }
            fetchGamePixGames();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a ready rewarded ad at once. Otherwise it starts loading one behind a waiting dialog
     * and, after 5 seconds, enables ads, closes the dialog and calls showRewardedAd whether or not
     * the ad finished loading. The interstitial branch in onResume requires !isAdsEnabled().
     */
    public void showLoadingAd() {
        if (hasRewardedAd()) {
            showRewardedAd();
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.loading_ad_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        loadRewardedAd();
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                setAdsEnabled(true);
                dialog.dismiss();
                showRewardedAd();
            }
        };
        handler.postDelayed(r, 5000);


    }

    /**
     * Sets exiting first so HomeKeyReceiver does not bring the screen back. When the
     * hide-from-recents pref is on, it leaves through ExitActivity instead of a plain finish.
     */
    public void exitApp() {
        DebugLogger.log("exitActivity ");
        exiting = true;

        if (appSettings.isHideFromRecent()) {
            ExitActivity.exitAndRemoveFromRecents(this);
        } else {
            finish();
        }
    }

    /**
     * Called from InstalledAppsLoader on a worker thread. It keeps only user-installed packages,
     * leaves out this app and the Play Games package, and leaves out hidden apps while hiding is
     * on. Each kept app uses its package name as both id and open link.
     */
    public ArrayList<InstantApp> loadInstalledApps() {
        ArrayList<InstantApp> installedApps = new ArrayList<>();
        final String ownPackageName = getApplicationContext().getPackageName();
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                    !ownPackageName.equals(packageInfo.applicationInfo.packageName) &&
                    !packageInfo.applicationInfo.packageName.equals("com.google.android.play.games")) {
                // Hidden apps are dropped only while the pref is on, so turning it off brings them
                // back on the next load.
                if (appSettings.isHideApp() && ManageHiddenAppActivity.isAppHidden(packageInfo.applicationInfo.packageName)) {
                    continue;
                }
                boolean isGame = false;
                Bundle metaData = packageInfo.applicationInfo.metaData;
                // Each meta-data entry is tested as "key-lowercased value". The first match marks
                // the package as a game and stops the scan.
                if (metaData != null) {
                    for (String key : metaData.keySet()) {
                        String meta = key + "-" + metaData.get(key).toString().toLowerCase();
                        if (isGameMetadata(meta)) {
                            isGame = true;
                            break;
                        }
                    }
                }
                String appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                String appId = packageInfo.packageName;
                Drawable appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());

                InstantApp app = new InstantApp();
                app.setAppId(appId);
                app.setName(appName);
                app.setOpenLink(appId);
                app.setIconDrawable(appIcon);
                app.setCategory(getResources().getString(R.string.installed_apps));
                app.setFavorite(favoriteLinks.contains(app.getOpenLink()));

                // games go to the front of the list
                if (isGame) {
                    // Inserting at 0 puts games ahead of other apps, in reverse scan order. For
                    // example, scanning A (game), B, C (game) gives [C, A, B].
                    installedApps.add(0, app);
                } else {
                    installedApps.add(app);
                }
            }
        }

        return installedApps;

    }

    /**
     * Clears the "trying to enable lock" pref and marks the home button as clicked, so the return
     * trip skips the interstitial. With the lock on, it records lockPending and asks for the
     * passcode or a fingerprint; success then opens the home chooser. With the lock off, it opens
     * the chooser at once.
     */
    public void requestUnlock() {
        appSettings.setHomeButtonClicked(true);
        appSettings.setUserTryingToEnableLock(false);
        if (appSettings.isLockEnable()) {
            lockPending = true;
            if (appSettings.isUsePassCode()) {
                slideInView(passcodeLayout, 300);
            } else if (appSettings.isUseFingerprint()) {
                if (biometricHelper != null) {
                    biometricHelper.authenticate(getString(R.string.biometric_description));
                }
            }
        } else {
            launchHomeChooser(NewHomeActivity.this);
        }
    }

    /**
     * Second of the three chained mini-game feeds. It expects a top-level JSON array and appends
     * to the list created by the first feed, so it must run after that feed succeeds. On a JSON
     * error it logs and stops the chain without saving. A network error is only logged.
     */
    public void fetchAtMeGames() {
        Log.v("jordan", "getAtMeGameAllGames");

        String tag_string_req = "string_req";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://games.atmegame.com/partner/api/gapi/index.php/api/partner",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONArray root = new JSONArray(response);
                            for (int i = 0; i < root.length(); i++) {
                                JSONObject atMeGame = root.getJSONObject(i);
                                InstantApp miniGame = new InstantApp();
                                miniGame.setAppId(atMeGame.getString("gID"));
                                miniGame.setName(atMeGame.getString("gname"));
                                miniGame.setOpenLink(atMeGame.getString("gUrl"));
                                miniGame.setIcon(atMeGame.getString("thumbnail"));
                                // Feed categories are folded into the names used elsewhere:
                                // "Sports & Racing" and "Racing" become Sports, and "Shooting"
                                // becomes Action. Other names pass through trimmed.
                                String category = atMeGame.getString("category").trim();
                                if (category.equals("Sports & Racing")) {
                                    category = "Sports";
                                } else if (category.equals("Racing")) {
                                    category = "Sports";
                                } else if (category.equals("Shooting")) {
                                    category = "Action";
                                }

                                miniGame.setCategory(category);
                                // -1 marks an unspecified orientation, as the first feed does for
                                // values that are neither landscape nor portrait.
                                miniGame.setOrientation(-1);
                                miniGameApps.add(miniGame);

                            }

                            fetchGameZopGames();
                        } catch (org.json.JSONException e) {
                            Log.v("jordan", "JSONException:" + e.getMessage());
                            AppMain.getInstance().getErrorLogger().log("error while fetching AtmeGames" + e.getMessage());

                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("jordan", "error[2]:" + error);
            }


        });


        AppMain.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    /**
     * Starts the mini-game fetch chain. Only a response whose status is "success" replaces
     * miniGameApps with a new list, fills it and chains to the second feed. Any other status or a
     * JSON error logs and stops, leaving the cache and categories as they were.
     */
    public void fetchGamePixGames() {
        Log.v("jordan", "getGamePixAllGames");

        String tag_string_req = "string_req";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://games.gamepix.com/games?sid=YOUR_SID",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject root = new JSONObject(response);
                            if (root.getString("status").equals("success")) {
                                miniGameApps = new ArrayList<>();
                                JSONArray gamesList = root.getJSONArray("data");
                                for (int i = 0; i < gamesList.length(); i++) {
                                    JSONObject gamePixGame = gamesList.getJSONObject(i);

                                    InstantApp miniGame = new InstantApp();
                                    miniGame.setAppId(gamePixGame.getString("id"));
                                    miniGame.setName(gamePixGame.getString("title"));
                                    miniGame.setOpenLink(gamePixGame.getString("url"));
                                    miniGame.setIcon(gamePixGame.getString("thumbnailUrl"));
                                    miniGame.setCategory(gamePixGame.getString("category").trim());

                                    // Orientation codes passed to MiniGameActivity: 0 is
                                    // landscape, 1 is portrait, and -1 is anything else.
                                    int orientation = -1;
                                    if (gamePixGame.getString("orientation").equalsIgnoreCase("landscape")) {
                                        orientation = 0;
                                    } else if (gamePixGame.getString("orientation").equalsIgnoreCase("portrait")) {
                                        orientation = 1;
                                    }

                                    miniGame.setOrientation(orientation);
                                    miniGameApps.add(miniGame);

                                }
                                fetchAtMeGames();
                            } else {
                                AppMain.getInstance().getErrorLogger().log("error while fetching gamepix games");
                                Log.v("jordan", "error while fetching gamepix games");
                            }
                        } catch (org.json.JSONException e) {
                            AppMain.getInstance().getErrorLogger().log("error while fetching gamepix games" + e.getMessage());
                            Log.v("jordan", "JSONException:" + e.getMessage());
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("jordan", "error[2]:" + error);
            }


        });


        AppMain.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    /**
     * Last feed in the chain. Names come from name.en, icons from assets.square, and the category
     * from the first entry of categories.en, with two names folded. An empty category array leaves
     * the category as "".
     */
    public void fetchGameZopGames() {
        Log.v("jordan", "getGameZopAllGames");
        String tag_string_req = "string_req";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://pub.gamezop.com/v3/games?id=YOUR_PUBLISHER_ID",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);

                            JSONArray gamesList = root.getJSONArray("games");
                            Log.v("jordan", "GameZop games count:" + gamesList.length());

                            for (int i = 0; i < gamesList.length(); i++) {
                                JSONObject gameZopGame = gamesList.getJSONObject(i);

                                InstantApp miniGame = new InstantApp();
                                miniGame.setAppId(gameZopGame.getString("code"));
                                miniGame.setName(gameZopGame.getJSONObject("name").getString("en"));
                                miniGame.setOpenLink(gameZopGame.getString("url"));
                                miniGame.setIcon(gameZopGame.getJSONObject("assets").getString("square"));
                                String category = "";

                                JSONArray jsonArray = gameZopGame.getJSONObject("categories").getJSONArray("en");
                                if (jsonArray.length() > 0) {
                                    String jCategory = jsonArray.getString(0);
                                    if (jCategory.equals("Sports & Racing")) {
                                        category = "Sports";
                                    } else if (jCategory.equals("Puzzle & Logic")) {
                                        category = "Puzzles";
                                    } else {
                                        category = jsonArray.getString(0);
                                    }
                                }
                                miniGame.setCategory(category);
                                // Here isPortrait maps straight to 1 or 0, so these games never
                                // get -1.
                                miniGame.setOrientation(gameZopGame.getBoolean("isPortrait") ? 1 : 0);
                                miniGameApps.add(miniGame);
                            }

                        } catch (org.json.JSONException e) {
                            Log.v("jordan", "JSONException:" + e.getMessage());
                            AppMain.getInstance().getErrorLogger().log("error while fetching AtmeGames" + e.getMessage());

                        } finally {
                            // Runs after success and after a JSON error alike, so whatever the
                            // three feeds collected is cached, stamped as today's check and
                            // grouped.
                            saveMiniGames();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("jordan", "error[2]:" + error);
            }


        });
        AppMain.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Asks the package manager which activity would handle HOME by default and returns its
     * package. The result is null only when nothing resolves.
     */
    public String getDefaultHomePackage() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null ? resolveInfo.activityInfo.packageName : null;
    }

    /**
     * Returns the live lists without copying. They can be null before their loaders finish.
     */
    public ArrayList<Object> listInstalledApps() {
        return installedApps;
    }

    public ArrayList<Object> listInstantCategories() {
        return instantCategories;
    }

    public ArrayList<Object> listMiniGameCategories() {
        return miniGameCategories;
    }


    /**
     * Prefers the system status_bar_height dimension. When that identifier is missing or zero, it
     * measures the window instead, as the top of the content view minus the top of the visible
     * display frame.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        if (result == 0) {
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            result = rectangle.top;
            int contentViewTop =
                    window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            result = contentViewTop - result;
        }


        return result;
    }

    /**
     * Content-view top minus visible-frame top. This is the same measurement getStatusBarHeight
     * uses as its second choice.
     */
    public int getStatusBarHeightFallback() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        return titleBarHeight;
    }

    /**
     * selectedIndex is a drawer position. The drawer is built from the same R.array.category, so
     * the index selects the same name here. Category names must match exactly.
     */
    public void openCategory(int selectedIndex) {
        String category = getResources().getStringArray(R.array.category)[selectedIndex];
        if (listInstantCategories() == null || listMiniGameCategories() == null) {
            showToast(getResources().getString(R.string.wait_loading_apps));
            return;
        }

        for (int i = 0; i < listInstantCategories().size(); i++) {
            if (listInstantCategories().get(i) instanceof AppCategory && ((AppCategory) listInstantCategories().get(i)).getName().equals(category)) {
                // Matches are added to shared lists owned by AppMain; CategoryActivity clears them.
                AppMain.getInstance().getCategoryInstantApps().addAll(((AppCategory) listInstantCategories().get(i)).getApps());
            }
        }
        for (int i = 0; i < listMiniGameCategories().size(); i++) {
            if (listMiniGameCategories().get(i) instanceof AppCategory && ((AppCategory) listMiniGameCategories().get(i)).getName().equals(category)) {
                AppMain.getInstance().getCategoryMiniGames().addAll(((AppCategory) listMiniGameCategories().get(i)).getApps());
            }
        }
        // The category opens if either list has matches, as the favorites and history list below
        // does.
        if (AppMain.getInstance().getCategoryInstantApps().size() == 0 && AppMain.getInstance().getCategoryMiniGames().size() == 0) {
            showToast(getResources().getString(R.string.category_not_found));
        } else {
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("title", category);
            DebugLogger.log("selected_category=" + category);
            startActivity(intent);
        }


    }

    /**
     * Removes a pending hide timer before hiding, so the timer cannot fire again later.
     */
    public void hideWelcomeLayout() {
        if (homeTimerPending) {
            timerHandler.removeCallbacks(hideWelcomeTask);
            homeTimerPending = false;
        }
        welcomeLayout.setVisibility(View.GONE);

    }

    /**
     * Returns without grouping when offline. instantApps is replaced by an empty list before the
     * query completes, so playRandomGame reports "still loading" in the meantime. An empty result
     * set leads to no cache write and no grouping.
     */
    public void fetchInstantGamesFromFirestore() {
        if (!ConnectivityUtil.isConnected(this)) {
            return;
        }
        instantApps = new ArrayList<>();
        firestore.collection("GameLauncher").orderBy("category", Query.Direction.ASCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (!queryDocumentSnapshots.isEmpty()) {
                            List<DocumentSnapshot> list = queryDocumentSnapshots.getDocuments();
                            for (int i = 0; i < list.size(); i++) {
                                InstantApp instantApp = list.get(i).toObject(InstantApp.class);
                                instantApps.add(instantApp);
                            }
                            // The save date stamped here is what fetchUpdateInfo compares against
                            // the remote change date.
                            Paper.book().write("instantGames", instantApps);
                            appSettings.setFirebaseDataSaveDate(dateFormat.format(Calendar.getInstance().getTime()));

                            CategoryLoader appLoader = new CategoryLoader(false);
                            appLoader.execute();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.v("jordan", "onFailure" + e.toString());

            }
        });
    }

    /**
     * Copies the "list" field of AppInfo/PremiumApps into Paper under "premiumAppsList". A failed
     * read leaves the earlier stored value untouched.
     */
    public void fetchPremiumApps() {
        firestore.collection("AppInfo").document("PremiumApps").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                DebugLogger.log("AppInfo PremiumApps onSuccess");
                ArrayList<String> premiumAppsList = (ArrayList) documentSnapshot.get("list");
                Paper.book().write("premiumAppsList", premiumAppsList);
            }
        });
    }

    @Override
    public void onConnectionChanged() {
    }

    /**
     * The title picks the source: the favourites title collects apps whose favourite flag is set,
     * and any other title collects apps whose open link is in the stored history. Both kinds of
     * list are scanned, and null lists are skipped.
     */
    public void openCategoryList(String title) {
        if (title.equals(getResources().getString(R.string.activity_favorite_title))) {
            if (instantApps != null) {
                for (int i = 0; i < instantApps.size(); i++) {
                    if (instantApps.get(i).isFavorite()) {
                        AppMain.getInstance().getCategoryInstantApps().add(instantApps.get(i));
                    }
                }
            }
            if (miniGameApps != null) {
                for (int i = 0; i < miniGameApps.size(); i++) {
                    if (miniGameApps.get(i).isFavorite()) {
                        AppMain.getInstance().getCategoryMiniGames().add(miniGameApps.get(i));
                    }
                }
            }
        } else {
            ArrayList<String> linkList = favoriteStore.getHistory();
            if (instantApps != null) {
                for (int i = 0; i < instantApps.size(); i++) {
                    if (linkList.contains(instantApps.get(i).getOpenLink())) {
                        AppMain.getInstance().getCategoryInstantApps().add(instantApps.get(i));
                    }
                }
            }
            if (miniGameApps != null) {
                for (int i = 0; i < miniGameApps.size(); i++) {
                    if (linkList.contains(miniGameApps.get(i).getOpenLink())) {
                        AppMain.getInstance().getCategoryMiniGames().add(miniGameApps.get(i));
                    }
                }
            }
        }
        if (AppMain.getInstance().getCategoryInstantApps().size() == 0 && AppMain.getInstance().getCategoryMiniGames().size() == 0) {
            // The same title test picks which empty-list message to show.
            showToast(title.equals(getResources().getString(R.string.activity_favorite_title)) ? getResources().getString(R.string.no_favorites) : getResources().getString(R.string.no_history));

        } else {
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        }


    }

    /**
     * Opens the Play developer page for devId and shows a toast when no app can handle the link.
     */
    public void openDeveloperPage(String devId) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + devId));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("Ohh! Something goes wrong.");
        }

    }

    @Override
    public void onConnected() {

        // Only fragments currently attached to the manager are reached. The pager's offscreen
        // limit keeps all four pages attached.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebAppFragment) {
                ((WebAppFragment) fragment).onConnected();
            }
        }
    }


    /**
     * Clears settingsPending so a later successful unlock does not open settings again.
     */
    public void openSettings() {
        settingsPending = false;
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(intent);

    }

    /**
     * Instant games pass through two one-time gates first: the enable-instant guide, then the
     * bored-button notice, whose agree button calls back in with false. Each kind then needs a
     * non-empty list, because nextInt(size) throws for size 0.
     */
    public void playRandomGame(boolean miniGame) {

        if (!miniGame && !appSettings.isEnableInstantGuide()) {
            DebugLogger.log("MainActivity openEnableInstantGuide");
            Intent intent = new Intent(NewHomeActivity.this, EnableInstantActivity.class);
            startActivity(intent);
        } else if (!miniGame && !appSettings.isBoredButtonNotice()) {
            showBoredButtonDialog();
        } else {
            if (!miniGame && (instantApps == null || instantApps.size() == 0)) {
                showToast(getResources().getString(R.string.wait_loading_apps));
                return;
            }
            if (miniGame && (miniGameApps == null || miniGameApps.size() == 0)) {
                showToast(getResources().getString(R.string.wait_loading_apps));
                return;
            }
            if (miniGame) {
                // Opens the chosen mini game in MiniGameActivity with its URL and orientation
                // code.
                int gameIndex = gameRandom.nextInt(miniGameApps.size());
                Intent intent = new Intent(NewHomeActivity.this, MiniGameActivity.class);
                intent.putExtra("url", miniGameApps.get(gameIndex).getOpenLink());
                intent.putExtra("orientation", miniGameApps.get(gameIndex).getOrientation());
                startActivity(intent);
            } else {
                // The instant game's open link is used as the Play package id with launch=true,
                // and the intent is limited to the Play Store package. A toast covers a device
                // without it.
                int appIndex = appRandom.nextInt(instantApps.size());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details").buildUpon().appendQueryParameter("id", instantApps.get(appIndex).getOpenLink()).appendQueryParameter("launch", "true").build());
                intent.setPackage("com.android.vending");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(NewHomeActivity.this, getString(R.string.google_play_store_not_installed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Refreshes only attached NativeAdFragment pages. The flag argument is not read.
     */
    public void refreshFragments(boolean isnew) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NativeAdFragment) {
                ((NativeAdFragment) fragment).refreshData();
            }
        }
    }


    /**
     * Checks the code once four characters are entered. A match runs the first pending action in
     * the same order as handlePendingAction, but a plain exit also raises leavingForIntent. It
     * then clears the view and slides the panel away. A mismatch only sets the error state.
     */
    public void setupPassCode() {
        passCodeView = findViewById(R.id.pass_code_view);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.colorTextPrimary));
        passCodeView.setEmptyDrawable(R.drawable.empty_dot);
        passCodeView.setFilledDrawable(R.drawable.filled_dot);
        passCodeView.setOnTextChangeListener(new PassCodeView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 4) {
                    if (text.equals(appSettings.getPassCode())) {
                        if (settingsPending) {
                            openSettings();
                        } else if (childModePending) {
                            childModePending = false;
                            appSettings.setChildMode(childModeSwitch.isChecked());
                            appSettings.setUserTryingToEnableLock(childModeSwitch.isChecked());
                            setAsDefaultLauncher(childModeSwitch.isChecked());
                        } else if (lockPending) {
                            lockPending = false;
                            exiting = true;
                            launchHomeChooser(NewHomeActivity.this);
                        } else {
                            leavingForIntent = true;
                            exitApp();
                        }
                        passCodeView.reset();
                        slideOutView(passcodeLayout, 300);
                    } else {
                        passCodeView.setError(true);
                    }
                }
            }
        });
    }

    @Override
    public void onDataChanged() {
    }

    /**
     * Html.fromHtml turns each <br/> into a line break, and toString drops the markup, so the
     * shared plain text has three lines ending with the store link.
     */
    public void shareApp() {
        String urlShare = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String shareTxt1 = "Hey, I play game using \"" + getResources().getString(R.string.app_name) + "\"" +
                " , You can play many games without installing." + "<br/>" + "You can download it here:" + "<br/>";
        String text = Html.fromHtml(shareTxt1 + urlShare).toString();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        try {
            leavingForIntent = true;
            startActivity(share);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the about sheet with five actions. leavingForIntent is raised before the sheet shows
     * and again by the actions that leave the app.
     */
    public void showBottomSheet() {
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(sheetView);
        TextView textViewRateUs = sheetView.findViewById(R.id.textViewRateUs);
        TextView textViewPrivacy = sheetView.findViewById(R.id.textViewPrivacy);
        TextView textViewShare = sheetView.findViewById(R.id.textViewShare);
        TextView textViewFeedback = sheetView.findViewById(R.id.textViewFeedback);
        TextView textViewMoreApps = sheetView.findViewById(R.id.textViewMoreApp);
        textViewRateUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                leavingForIntent = true;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    showToast("Something going wrong.");
                }
                sheet.dismiss();
            }
        });
        textViewPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(NewHomeActivity.this, PrivacyActivity.class);
                startActivity(intent);
                sheet.dismiss();

            }
        });
        textViewShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                leavingForIntent = true;
                Log.v("jordan", "textViewShare");
                shareApp();
                sheet.dismiss();

            }
        });
        textViewFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                leavingForIntent = true;
                // Amplify shows its feedback prompt in promptView only if its own rules say a
                // prompt is due.
                Amplify.getSharedInstance().promptIfReady(promptView);
                sheet.dismiss();
            }
        });
        textViewMoreApps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                leavingForIntent = true;
                openDeveloperPage("YOUR_DEVELOPER_ID");
                sheet.dismiss();
            }
        });
        leavingForIntent = true;

        sheet.show();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogger.log("onAttachedToWindow");
    }

    /**
     * Precedence: an open drawer closes first, then a visible passcode panel is dismissed and all
     * pending flags are cleared, and otherwise back must be pressed twice within 3 seconds. On the
     * second press no flag is pending, so a passcode or fingerprint success falls through to
     * exitApp.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (passcodeLayout.getVisibility() == View.VISIBLE) {
            settingsPending = childModePending = lockPending = false;
            slideOutView(passcodeLayout, 300);
        } else {
            if (backPressedOnce) {
                if (appSettings.isLockEnable() && appSettings.isUsePassCode()) {
                    slideInView(passcodeLayout, 300);
                } else if (appSettings.isLockEnable() && appSettings.isUseFingerprint()) {
                    if (biometricHelper != null) {
                        biometricHelper.authenticate(getString(R.string.biometric_description));
                    }
                } else {
                    exitApp();
                }

                return;
            }

            // Each first press posts its own reset, and earlier resets are not removed.
            backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.exit_message), Toast.LENGTH_SHORT).show();
            final Runnable r = new Runnable() {
                public void run() {
                    backPressedOnce = false;
                }
            };
            exitHandler.postDelayed(r, 3000);
        }
    }

    /**
     * Called only when the activity handles configuration changes itself; otherwise onCreate sets
     * the same factor after recreation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridFactor = 9;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridFactor = 7;
        }
        DebugLogger.log("NewHomeActivity onConfigurationChanged factor=" + gridFactor);
    }

    /**
     * Order matters here. Prefs and Firestore must exist before any loading, and favoriteLinks
     * must be read before the loaders start, because the builders call contains on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridFactor = 9;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridFactor = 7;
        }

        DebugLogger.log("NewHomeActivity onCreate" + showAdOnResume);
        AppMain.getInstance().setHiddenPackages(Paper.book().read("appEnablePair"));

        appSettings = new GameLauncherPrefs(this);
        firestore = FirebaseFirestore.getInstance();

        fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        if (appSettings.isHintDone()) {
            fab.setVisibility(View.GONE);
        }
        // On first launch the welcome screen replaces this one, and the method returns before any
        // view, loader or receiver is set up.
        if (appSettings.isFirstTimeLaunch()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();

            return;
        } else {
            // Pages 0 and 3 ask for a mini game. The FAB is hidden on pages 0 and 1, so in
            // practice page 2 plays an instant game and page 3 a mini game.
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    playRandomGame(currentPageIndex == 0 || currentPageIndex == 3);
                }
            });
        }
        welcomeLayout = findViewById(R.id.layoutWelcome);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");


        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics currentScreenMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(currentScreenMetrics);
        screenWidth = currentScreenMetrics.widthPixels;
        screenHeight = currentScreenMetrics.heightPixels;

        passcodeLayout = findViewById(R.id.layoutPasscode);


        favoriteStore = new FavoriteStore(this);
        connectivityReceiver = new ConnectivityReceiver();
        connectivityReceiver.setListener(this);
        if (appSettings.isAdRemoved()) {
            TextView textViewToolbar = findViewById(R.id.textViewToolbar);
            textViewToolbar.setTextColor(getResources().getColor(R.color.colorProVersion));
        }

        hideAppsEnabled = appSettings.isHideApp();
        if (favoriteStore != null) {
            favoriteLinks = favoriteStore.getFavorites();
        }

        // Installed-app scanning runs in parallel with the game loading started on the next line.
        InstalledAppsLoader loader = new InstalledAppsLoader();
        loader.execute("");

        loadInstantGames();


        // biometricHelper stays null on devices without biometrics, which is why every fingerprint
        // path checks it first.
        if (BiometricAuthHelper.isBiometricAvailable(this)) {
            biometricHelper = new BiometricAuthHelper(this, new BiometricCallback() {
                @Override
                public void onAuthenticationSucceeded() {
                    handlePendingAction();
                }

                @Override
                public void onAuthenticationFailed() {

                }


                @Override
                public void onAuthenticationError(String topText) {
                    // An authentication error cancels every pending action. A plain failed attempt
                    // keeps them, so the user can retry.
                    settingsPending = childModePending = lockPending = false;
                }
            });
        }

        // The listener reads childModeSwitch, which is assigned further down. This is fine because
        // the listener runs only on user input after onCreate.
        setupPassCode();
        ((AppMain) getApplication()).setHomeActivity(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideChildModeSwitch();
            }
        };
        DebugLogger.log("getStatusBarHeight1=" + getStatusBarHeight());
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        View layoutButtonHistory = navigationView.findViewById(R.id.layoutButtonHistory);
        View layoutButtonFavorite = navigationView.findViewById(R.id.layoutButtonFavorite);
        View layoutButtonShare = navigationView.findViewById(R.id.layoutButtonShare);
        View layoutButtonGuide = navigationView.findViewById(R.id.layoutGuide);

        RelativeLayout layoutNavHeader = navigationView.findViewById(R.id.nav_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutNavHeader.getLayoutParams();

        // Converts 8dp to pixels; with a density of 2.0 that is 16px. The header is then placed
        // below the status bar.
        int px = (int) (8 * Resources.getSystem().getDisplayMetrics().density);
        lp.topMargin = getStatusBarHeight() + px;
        layoutNavHeader.setLayoutParams(lp);


        childModeSwitch = navigationView.findViewById(R.id.switchChildMode);

        hideChildModeSwitch();
        layoutButtonHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openCategoryList(getResources().getString(R.string.activity_history_title));

            }
        });
        layoutButtonFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openCategoryList(getResources().getString(R.string.activity_favorite_title));
            }
        });

        layoutButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                shareApp();
            }
        });


        // Toggling child mode always needs authentication, whatever the lock pref says. With
        // neither passcode nor fingerprint set up, the pending flag stays raised and nothing is
        // shown.
        childModeSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                childModePending = true;
                if (appSettings.isUsePassCode()) {
                    slideInView(passcodeLayout, 300);
                } else if (appSettings.isUseFingerprint()) {
                    if (biometricHelper != null) {
                        biometricHelper.authenticate(getString(R.string.biometric_description));
                    }
                }

            }
        });


        layoutButtonGuide.setOnClickListener(v -> this.openYoutubeGuide(v));
        drawerRecycler = findViewById(R.id.recyclerViewDrawer);
        // Nine icons. The list must stay as long as R.array.category, because the adapter counts
        // names but indexes both arrays by position.
        categoryIcons=new int[]{R.drawable.ic_cat_adventure,R.drawable.ic_cat_puzzle,R.drawable.ic_cat_strategy,R.drawable.ic_cat_action,R.drawable.ic_cat_kids,R.drawable.ic_cat_sports,R.drawable.ic_cat_arcade,R.drawable.ic_cat_board,R.drawable.ic_cat_cards};
        categoryNames = getResources().getStringArray(R.array.category);
        drawerAdapter = new DrawerAdapter(this, categoryNames, categoryIcons);
        drawerRecycler.setAdapter(drawerAdapter);
        drawerRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        drawerRecycler.setLayoutManager(layoutManager);
        drawerRecycler.setItemAnimator(new DefaultItemAnimator());

        // promptView is looked up only on a fresh start, not when the activity is restored from
        // saved state.
        if (savedInstanceState == null) {
            promptView = findViewById(R.id.prompt_view);
        }
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());


        viewPager = findViewById(R.id.viewpager);
        // A limit of 3 keeps all four pages attached, so fragment loops such as refreshFragments
        // and onConnected reach every page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);


        tabLayout = findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);
        // Opens on the installed-apps page.
        viewPager.setCurrentItem(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                  @Override
                  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                  }

                  @Override
                  public void onPageScrollStateChanged(int state) {
                  }

                  @Override
                  public void onPageSelected(int position) {
                      currentPageIndex = position;


                      if (position == 0) {
                          fab.setVisibility(View.GONE);
                      } else if (position == 1) {
                          fab.setVisibility(View.GONE);
                      } else {
                          // Pages 2 and 3 show the FAB only when the bored-button pref is on.
                          // INVISIBLE keeps its space in the layout.
                          fab.setVisibility(appSettings.isBoredButton() ? View.VISIBLE : View.INVISIBLE);
                          setAdsEnabled(true);
                      }
                  }
              }
        );
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which tells home-key presses apart
        // from the recent-apps key.
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
        // Each launch with child mode still on shows the removal notice until it is acknowledged.
        if (appSettings.isChildMode()) {
            showChildModeRemovalDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (homeKeyReceiver != null) {

            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                // Flag set before authentication, so the passcode or biometric success opens
                // settings. Without a lock, it opens directly.
                settingsPending = true;
                if (appSettings.isLockEnable() && appSettings.isUsePassCode()) {
                    slideInView(passcodeLayout, 300);
                } else if (appSettings.isLockEnable() && appSettings.isUseFingerprint()) {
                    if (biometricHelper != null) {
                        biometricHelper.authenticate(getString(R.string.biometric_description));
                    }
                } else {
                    openSettings();
                }
                break;

            case R.id.action_remove_ad:
                showPurchaseDialog();
                break;

            case R.id.action_about_us:
                showBottomSheet();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes both registrations made in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(batteryReceiver);
    }

    /**
     * Runs each time the menu is prepared. The remove-ad item is always hidden, and the show-ad
     * action is hidden once ads are removed. Its action view gets a fresh click listener on each
     * run.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_show_ad);
        MenuItem removeItem = menu.findItem(R.id.action_remove_ad);
        removeItem.setVisible(false);
        View view = item.getActionView();
        if (appSettings.isAdRemoved()) {
            item.setVisible(false);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingAd();
            }
        });

        return true;
    }

    /**
     * Runs on every return to the screen. It clears exiting, refreshes favourites and reloads
     * installed apps when the hide setting changed or the user is back from
     * ManageHiddenAppActivity. It then shows an interstitial or resets the ad flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        exiting = false;
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        DebugLogger.log("NewHomeActivity onResume");
        if (favoriteStore != null) {
            favoriteLinks = favoriteStore.getFavorites();
            for (String app : favoriteLinks) {
                DebugLogger.log("app:->" + app);
            }
        }
        if (childModeSwitch != null) {
            hideChildModeSwitch();
        }

        // Clearing ManageHiddenAppActivity.isVisible here means one return triggers exactly one
        // reload.
        if (hideAppsEnabled != appSettings.isHideApp() || ManageHiddenAppActivity.isVisible) {
            hideAppsEnabled = appSettings.isHideApp();
            ManageHiddenAppActivity.isVisible = false;

            InstalledAppsLoader loader = new InstalledAppsLoader();
            loader.execute("");

        }
        // An interstitial shows only when the home button was not used, showAdOnResume is set, ads
        // are not removed and ads are not enabled. For example, after setAsDefaultLauncher marks
        // the home button as clicked, the next resume takes the else branch, which clears that
        // mark and preloads an ad instead.
        if (!appSettings.isHomeButtonClicked() && showAdOnResume && (!appSettings.isAdRemoved() && !isAdsEnabled())) {
            DebugLogger.log("NewHomeActivity onResume showFullScreenAds");
            showInterstitial(this);
        } else {
            DebugLogger.log("NewHomeActivity setReturnFromAd=false");
            appSettings.setHomeButtonClicked(false);
            setAdsEnabled(false);
            showAdOnResume = true;
            loadInterstitialAd(this);
        }
        leavingForIntent = false;
        // Registered again on each resume, to pair with the unregister in onPause.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // When the do-not-disturb pref is on and access is granted, coming back here lets all
            // notifications through again.
            if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted() && appSettings.isDnd()) {
                setInterruptionMode(NotificationManager.INTERRUPTION_FILTER_ALL);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDisconnected() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebAppFragment) {

                ((WebAppFragment) fragment).showNoConnection();
            }
        }
    }

    /**
     * Only "got it" clears child mode. A dialog closed any other way leaves the pref on, so the
     * notice returns on the next create.
     */
    public void showChildModeRemovalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeActivity.this);
        builder.setMessage(getResources().getString(R.string.message_removal_of_child_mode));
        builder.setPositiveButton(getResources().getString(R.string.got_it), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                appSettings.setChildMode(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Agreeing stores the notice flag before calling playRandomGame(false) again, so the second
     * call passes the notice gate instead of reopening this dialog.
     */
    public void showBoredButtonDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.bored_button_notice_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeActivity.this);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button buttonUpdate = layout.findViewById(R.id.buttonUpdate);
        TextView textViewCancel = layout.findViewById(R.id.textViewCancel);
        TextView textViewTitle = layout.findViewById(R.id.textViewTitle);
        TextView textViewMessage = layout.findViewById(R.id.textViewMessage);
        textViewTitle.setText(getResources().getString(R.string.bored_button_title));
        textViewMessage.setText(Html.fromHtml(getResources().getString(R.string.bored_button_message)));
        buttonUpdate.setText(getResources().getString(R.string.agree_continue));
        textViewCancel.setText(getResources().getString(R.string.go_back));

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appSettings.setBoredButtonNotice(true);
                dialog.dismiss();
                playRandomGame(false);

            }

        });

    }

    public void showPurchaseDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.purchase_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeActivity.this);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button buttonPurchase = layout.findViewById(R.id.buttonPurchase);
        Button buttonRestore = layout.findViewById(R.id.buttonRestore);
        TextView textViewCancel = layout.findViewById(R.id.textViewCancel);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });
        buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Posts to the UI thread, so Firestore and worker callbacks can also use it.
     */
    public void showToast(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewHomeActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The update button opens this app's own store page, with a toast when no app can handle the
     * link.
     */
    public void showNewVersionDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.new_version_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeActivity.this);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button buttonUpdate = layout.findViewById(R.id.buttonUpdate);
        TextView textViewCancel = layout.findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    showToast("Something going wrong.");
                }
            }
        });

    }

    /**
     * Slides the view down by the screen height measured in onCreate, then sets it GONE when the
     * animation ends. Without fillAfter, the view's final position comes from that visibility
     * change.
     */
    public void slideOutView(final View view, int duration) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, screenHeight);
        animate.setDuration(duration);
        view.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });

    }

    //show the view
    public void slideInView(View view, int duration) {
        // Made VISIBLE first so the animation has something to draw. fillAfter keeps it at its
        // resting place.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, screenHeight, 0);
        animate.setDuration(duration);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Four fixed pages: booster, installed apps, instant games and mini games. The positions here
     * must match getPageTitle, the FAB page checks and the start page in onCreate.
     */
    static class MainPagerAdapter extends FragmentPagerAdapter {
        Resources resources;

        MainPagerAdapter(Context context, FragmentManager fm) {
            // This mode limits the adapter so only the current fragment is in the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.resources = context.getResources();
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return BoosterFragment.newInstance();
                case 1:
                    return InstalledAppFragment.newInstance();
                case 2:
                    return WebAppFragment.newInstance(false);
                case 3:
                    return WebAppFragment.newInstance(true);
            }
            // Unreachable while getCount returns 4, since positions run from 0 to 3.
            return null;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return resources.getString(R.string.tab_booster);
                case 1:
                    return resources.getString(R.string.tab_apps);
                case 2:
                    return resources.getString(R.string.tab_instant_game);
                case 3:
                    return resources.getString(R.string.tab_mini_game);

            }

            return null;
        }
    }

    /**
     * Scans packages on a worker thread and publishes on the main thread. installedApps is
     * replaced with a new list rather than changed in place. The string argument is not read.
     */
    class InstalledAppsLoader extends AsyncTask<String, Integer, ArrayList<InstantApp>> {

        @Override
        protected ArrayList<InstantApp> doInBackground(String... strings) {

            return loadInstalledApps();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(ArrayList<InstantApp> apps) {
            super.onPostExecute(apps);

            installedApps = new ArrayList<>();
            installedApps.addAll(apps);


            refreshFragments(false);


        }
    }

    /**
     * Inner class so each row's click can close the activity's drawer and call openCategory with
     * the row position.
     */
    class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

        private final String[] categoryNames;
        private final int[] categoryIcons;
        private final Context context;


        public DrawerAdapter(Context context, String[] names,int[] icons) {

            this.categoryNames = names;
            this.categoryIcons=icons;
            this.context = context;

        }


        @Override
        public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_item, parent, false);
            return new DrawerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DrawerViewHolder holder, final int position) {

            holder.titleView.setText(categoryNames[position]);
            holder.iconView.setImageResource(categoryIcons[position]);

            // position is captured at bind time. With fixed-size name and icon arrays, a row's
            // position does not change.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    drawerLayout.closeDrawer(GravityCompat.START);
                    openCategory(position);


                }
            });
        }


        @Override
        public int getItemCount() {
            return categoryNames.length;
        }

        class DrawerViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView iconView;
            View rootView;

            public DrawerViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.textViewItem);
                rootView = itemView.findViewById(R.id.root);
                iconView = itemView.findViewById(R.id.imageView_listIcon);

            }
        }


    }

    /**
     * Builds one kind of category list in the background and assigns it on the main thread.
     * Finishing the instant-game grouping is the only call of loadMiniGames, so mini games always
     * load after instant games are grouped.
     */
    class CategoryLoader extends AsyncTask<Void, Void, ArrayList<Object>> {
        private final boolean isMiniGame;

        CategoryLoader(boolean isMiniGame) {
            this.isMiniGame = isMiniGame;
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {


                // The build methods use the shared lists and favoriteLinks, which the main thread
                // can also replace while this runs.
                if (this.isMiniGame) {
                    return buildMiniGameCategories();
                } else {
                    return buildInstantCategories();
                }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(ArrayList<Object> catList) {
            super.onPostExecute(catList);

            if (this.isMiniGame) {
                miniGameCategories = catList;
                appSettings.isAdRemoved();
            } else {
                instantCategories = catList;
                loadMiniGames();
            }
            // Every completion refreshes the ad fragments, whether it was the instant or the
            // mini-game list.
            refreshFragments(false);


        }
    }

    /**
     * Reacts to the system-dialogs broadcast. A home-key press marks the home button as clicked,
     * so the next onResume skips the interstitial. A recent-apps press in child mode, unless the
     * app is exiting, enables ads and starts this screen again in a new task, marked with the
     * child_mode extra.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Broadcasts without a reason extra are ignored.
                if (reason != null && homeKeyReceiver != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        DebugLogger.log("InnerReceiver onReceive Home Button click");
                        appSettings.setHomeButtonClicked(true);
                        if (appSettings.isChildMode() && !exiting) {
                        }
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        if (appSettings.isChildMode() && !exiting) {
                            DebugLogger.log("InnerReceiver onReceive RecentApp or Overview Button click");
                            Intent newIntent = new Intent(context, NewHomeActivity.class);
                            // RESET_TASK_IF_NEEDED with NEW_TASK lets a start from a receiver
                            // bring the existing task to the front.
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                            newIntent.putExtra("child_mode", true);
                            setAdsEnabled(true);
                            startActivity(newIntent);
                        }


                    }
                }
            }
        }
    }
}
